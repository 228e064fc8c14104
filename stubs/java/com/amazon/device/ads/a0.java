// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. a0 (the code's obfuscated name of AdProperties): the properties of a loaded ad
// (never made, nothing loads).
package com.amazon.device.ads;

public class a0 {
    private a0() {
    }
}
