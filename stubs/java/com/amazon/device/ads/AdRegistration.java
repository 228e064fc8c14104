// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. AdRegistration: setAppKey and registerApp do nothing.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    public static void setAppKey(String appKey) {
    }

    public static void registerApp(Context context) {
    }
}
