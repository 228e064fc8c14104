// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), a jar that no
// registry serves; it plays nothing. YouTubeBaseActivity: the activity a YouTubePlayerView lives
// in.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
