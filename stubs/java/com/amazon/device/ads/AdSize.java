// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. AdSize: banner sizes; j is the phone banner size, m the larger TV one.
package com.amazon.device.ads;

public class AdSize {
    public static final AdSize j = new AdSize();
    public static final AdSize m = new AdSize();

    private AdSize() {
    }
}
