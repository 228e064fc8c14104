// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. Ad: what the listener callbacks name as the source ad.
package com.amazon.device.ads;

public interface Ad {
}
