package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult, the reason passed to
 * OnInitializedListener.onInitializationFailure. The stand-in player never fails, so none is
 * listed.
 */
public enum YouTubeInitializationResult {
}
