// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. s (the code's obfuscated name of AdListener): banner and interstitial callbacks.
package com.amazon.device.ads;

public interface s {
    void onAdLoaded(f_2 ad, a0 properties);

    void onAdFailedToLoad(f_2 ad, o_2 error);

    void onAdExpanded(f_2 ad);

    void onAdCollapsed(f_2 ad);

    void onAdDismissed(f_2 ad);
}
