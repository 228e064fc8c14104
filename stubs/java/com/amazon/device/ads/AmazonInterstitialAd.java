// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. AmazonInterstitialAd: the full-screen ad. loadAd() reports the failure to the
// listener (on the main thread); isReady() is false; showAd() shows nothing.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AmazonInterstitialAd implements Ad {
    private AdListener mListener;

    public AmazonInterstitialAd(Activity activity) {
    }

    public void setListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                failed();
            }
        });
    }

    private void failed() {
        if (mListener != null) {
            mListener.onAdFailedToLoad(this, new AdError());
        }
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false;
    }
}
