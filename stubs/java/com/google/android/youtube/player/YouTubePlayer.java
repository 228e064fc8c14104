// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), a jar that no
// registry serves; it plays nothing. YouTubePlayer with the members the trailer screen calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void loadVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    enum ErrorReason {
    }

    enum PlayerStyle {
        DEFAULT
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason errorReason);
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }
}
