// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. b0 (the code's obfuscated name of AdRegistration): a(String) (setAppKey) and
// a(Context) (registerApp) do nothing.
package com.amazon.device.ads;

import android.content.Context;

public class b0 {
    public static void a(String appKey) {
    }

    public static void a(Context context) {
    }
}
