// Stand-in for the AppLovin SDK (com.applovin), which no registry serves; it loads no ads.
// AppLovinAdDisplayListener: display callbacks.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
