// Stand-in for the AppLovin SDK (com.applovin), which no registry serves; it loads no ads.
// AppLovinAd: a loaded ad (never made, nothing loads).
package com.applovin.sdk;

public interface AppLovinAd {
}
