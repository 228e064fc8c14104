// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. u2 (the code's obfuscated name of InterstitialAd): the full-screen ad, as
// AmazonInterstitialAd with the listener s. b() (loadAd) reports the failure to the listener (on
// the main thread); j() (isReady) is false; n() (showAd) shows nothing.
package com.amazon.device.ads;

import android.app.Activity;

public class u2 extends AmazonInterstitialAd implements f_2 {
    private s mListener;

    public u2(Activity activity) {
        super(activity);
    }

    public void setListener(s listener) {
        mListener = listener;
    }

    @Override
    void failed() {
        if (mListener != null) {
            mListener.onAdFailedToLoad(this, new o_2());
        }
    }
}
