// Stand-in for the AppLovin SDK (com.applovin), which no registry serves; it loads no ads.
// AppLovinInterstitialAd: create gives a dialog that is never ready to display; showAndRender shows
// nothing and reports the ad hidden at once.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener mListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                mListener = listener;
            }

            @Override
            public boolean isAdReadyToDisplay() {
                return false;
            }

            @Override
            public void showAndRender(AppLovinAd ad) {
                if (mListener != null) {
                    mListener.adHidden(ad);
                }
            }
        };
    }
}
