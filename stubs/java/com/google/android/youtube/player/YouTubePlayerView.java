// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), a jar that no
// registry serves; it plays nothing. YouTubePlayerView: a(key, listener) (initialize) calls back
// success (on the main thread) with a player that plays nothing: the key of the video it is asked
// to load shows as the text of the view's one child, a TextView.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements d_2.h_2 {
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
    public void a(String developerKey, final d_2.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new d_2() {
                    @Override
                    public void a(String videoId) {
                        mVideo.setText(videoId);
                    }

                    @Override
                    public void a(f_2 style) {
                    }
                }, false);
            }
        });
    }
}
