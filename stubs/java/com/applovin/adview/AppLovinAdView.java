// Stand-in for the AppLovin SDK (com.applovin), which no registry serves; it loads no ads.
// AppLovinAdView: an empty banner view; loadNextAd reports "no fill" to the load listener (on the
// main thread); destroy drops the listener.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize mAdSize;
    private AppLovinAdLoadListener mListener;

    public AppLovinAdView(AppLovinAdSize adSize, Context context) {
        super(context);
        mAdSize = adSize;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        mListener = listener;
    }

    public void loadNextAd() {
        AppLovinAdLoadListener forward = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (mListener != null) {
                    mListener.failedToReceiveAd(errorCode);
                }
            }
        };
        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(mAdSize, forward);
    }

    public void destroy() {
        mListener = null;
    }
}
