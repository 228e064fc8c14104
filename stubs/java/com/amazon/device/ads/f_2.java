// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. f_2 (obfuscated name of Ad, as the code writes it).
package com.amazon.device.ads;

public interface f_2 {
}
