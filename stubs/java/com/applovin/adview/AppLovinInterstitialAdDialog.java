// Stand-in for the AppLovin SDK (com.applovin), which no registry serves; it loads no ads.
// AppLovinInterstitialAdDialog: the full-screen ad dialog.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public interface AppLovinInterstitialAdDialog {
    void setAdDisplayListener(AppLovinAdDisplayListener listener);

    boolean isAdReadyToDisplay();

    void showAndRender(AppLovinAd ad);
}
