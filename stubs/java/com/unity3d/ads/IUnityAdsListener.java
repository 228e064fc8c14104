// Stand-in for the Unity Ads SDK 3.x (com.unity3d.ads), which no registry serves; it loads no
// ads. IUnityAdsListener: the callbacks.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
