// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. AdInfo: the properties of a loaded ad (never made, nothing loads).
package com.amazon.device.ads;

public class AdInfo {
    private AdInfo() {
    }
}
