// Stand-in for the Unity Ads SDK 3.x (com.unity3d.ads), which no registry serves; it loads no
// ads. initialize reports INITIALIZE_FAILED to the listeners (on the main thread), isReady is
// always false, show reports SHOW_ERROR, and no ad ever finishes (FinishState has no values).
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class UnityAds {
    public enum FinishState {
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED, SHOW_ERROR
    }

    private static final Set<IUnityAdsListener> LISTENERS = new CopyOnWriteArraySet<>();

    private UnityAds() {
    }

    public static void addListener(IUnityAdsListener listener) {
        LISTENERS.add(listener);
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        reportError(UnityAdsError.INITIALIZE_FAILED, "no ads in this build");
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity) {
        reportError(UnityAdsError.SHOW_ERROR, "no ad is ready");
    }

    private static void reportError(final UnityAdsError error, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : LISTENERS) {
                    listener.onUnityAdsError(error, message);
                }
            }
        });
    }
}
