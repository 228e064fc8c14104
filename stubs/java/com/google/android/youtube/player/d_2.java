// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), a jar that no
// registry serves; it plays nothing. d_2 is the code's obfuscated name of YouTubePlayer; its
// members keep the code's names: a(String) loadVideo, a(f_2) setPlayerStyle, a ErrorReason, c_2
// OnInitializedListener, e_2 PlayerStateChangeListener, f_2 PlayerStyle, h_2 Provider.
package com.google.android.youtube.player;

public interface d_2 {
    void a(String videoId);

    void a(f_2 style);

    enum a {
    }

    enum f_2 {
        DEFAULT
    }

    interface c_2 {
        void onInitializationSuccess(h_2 provider, d_2 player, boolean wasRestored);

        void onInitializationFailure(h_2 provider, b errorReason);
    }

    interface e_2 {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(a errorReason);
    }

    interface h_2 {
        void a(String developerKey, c_2 listener);
    }
}
