package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity: the Activity that hosts a
 * YouTubePlayerView. The stand-in player needs no lifecycle wiring, so it is a plain Activity.
 */
public class YouTubeBaseActivity extends Activity {
}
