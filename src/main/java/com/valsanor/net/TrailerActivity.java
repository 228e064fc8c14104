/*
 * Plays one YouTube video full screen, using an id passed in the starting intent. onCreate hides
 * the system bars, reads the extras and starts player initialisation. onInitializationSuccess then
 * loads the video on a fresh start, and most player callbacks are left empty.
 */
package com.valsanor.net;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public class TrailerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener {
    /**
     * The intent extra key under which callers pass the video id.
     */
    public static String YOUTUBE_ID = "youtube_id";

    private String youtubeID;
    private String name;
    private String mType;

    private int flags;
    private YouTubePlayerView youTubeView;

    private YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // When wasRestored is true, the player is coming back from saved state and the video is
        // not loaded again. A missing or empty id leaves the player idle.
        if (!wasRestored) {
            if (!TextUtils.isEmpty(youtubeID)) {
                player.loadVideo(youtubeID);
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // A result for request code 1 starts initialisation again with the same key; other request
        // codes are ignored.
        if (requestCode == 1) {
            getYouTubePlayerProvider().initialize("YOUTUBE_API_KEY_PLACEHOLDER", this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trailer);
        // The immersive flags are added only from KitKat up. Below that, flags stays 0 and no
        // system UI flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.setSystemUiVisibility(flags);
        name = getIntent().getStringExtra("com.valsanor.net.commons.aa2");
        mType = getIntent().getStringExtra("com.valsanor.net.commons.aa3");
        youtubeID = getIntent().getStringExtra(YOUTUBE_ID);
        // Initialisation finishes asynchronously and reports back through this class's
        // OnInitializedListener methods.
        youTubeView.initialize("YOUTUBE_API_KEY_PLACEHOLDER", this);
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String videoId) {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoEnded() {

    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
