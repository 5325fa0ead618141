/*
 * Declares only cueVideo and loadVideo; the real YouTubePlayer also has play, pause and release.
 */
package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer: the player handed to an
 * OnInitializedListener by YouTubePlayerView.initialize, which takes the id of the video to show.
 */
public interface YouTubePlayer {

    /**
     * Takes the video to show without starting it.
     */
    void cueVideo(String videoId);

    /**
     * Takes the video to show and starts it.
     */
    void loadVideo(String videoId);

    /**
     * Stand-in for the view or fragment that initializes a player.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /**
     * Stand-in for the listener told whether a player could be initialized.
     */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
