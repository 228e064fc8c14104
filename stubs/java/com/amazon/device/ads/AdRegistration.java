// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. AdRegistration: a(String) (setAppKey) keeps nothing.
package com.amazon.device.ads;

public class AdRegistration {
    public static void a(String appKey) {
    }
}
