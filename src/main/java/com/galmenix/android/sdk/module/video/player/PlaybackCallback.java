/*
 * A holder for the observer interface a player reports to as it readies, starts, stops, advances
 * or resizes.
 */
package com.galmenix.android.sdk.module.video.player;

public class PlaybackCallback {
    public interface PlaybackObserver {
        void onPlayerReady();

        void onPlaybackStarted();

        void onPlaybackStopped();

        void onProgressChanged(int progress, int total);

        void onVideoSizeChanged(int width, int height);
    }
}
