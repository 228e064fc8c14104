// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), a jar that no
// registry serves; it plays nothing. YouTubeInitializationResult: the reason initialisation failed;
// initialisation never fails here, so it has no values.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
