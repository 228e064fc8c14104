// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. h0 (the code's obfuscated name of AdSize): banner sizes; j is the phone banner
// size, m the larger TV one.
package com.amazon.device.ads;

public class h0 {
    public static final h0 j = new h0();
    public static final h0 m = new h0();

    private h0() {
    }
}
