// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. AdSize: banner sizes; SIZE_320x50 is the phone banner size,
// SIZE_728x90 the larger TV one.
package com.amazon.device.ads;

public class AdSize {
    public static final AdSize SIZE_320x50 = new AdSize();
    public static final AdSize SIZE_728x90 = new AdSize();

    private AdSize() {
    }
}
