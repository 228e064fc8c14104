// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. AdListener: banner and interstitial callbacks.
package com.amazon.device.ads;

public interface AdListener {
    void onAdLoaded(Ad ad, AdInfo properties);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);
}
