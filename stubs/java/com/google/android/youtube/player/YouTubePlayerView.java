// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), a jar that no
// registry serves; it plays nothing. YouTubePlayerView: initialize(key, listener) calls back
// success (on the main thread) with a player that plays nothing: the key of the video it is asked
// to load shows as the text of the view's one child, a TextView.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView mVideo;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mVideo = new TextView(context);
        addView(mVideo);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new YouTubePlayer() {
                    @Override
                    public void loadVideo(String videoId) {
                        mVideo.setText(videoId);
                    }

                    @Override
                    public void setPlayerStyle(PlayerStyle style) {
                    }
                }, false);
            }
        });
    }
}
