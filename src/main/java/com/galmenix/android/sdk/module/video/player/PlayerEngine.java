/*
 * Wraps one MediaPlayer and reports its events to the observer. init creates the player and wires
 * its prepared, size-change and completion events to the observer. setDataSource, setSurface and
 * prepare then set it up, start and pause drive it, and release frees it. Calls must follow that
 * order, since every method except the constructor and setPlaybackObserver uses the player that
 * init makes. The prepared flag is set only by the prepared callback, and it gates start and pause
 * until prepareAsync has finished.
 */
package com.galmenix.android.sdk.module.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import java.util.Map;

/**
 * Plays one video with MediaPlayer and reports its states to the observer.
 */
public class PlayerEngine {
    private final Context context;
    private MediaPlayer player;
    private PlaybackCallback.PlaybackObserver observer;
    /**
     * Becomes true when prepareAsync finishes and stays true for the life of this engine.
     */
    private boolean prepared;

    public PlayerEngine(Context context) {
        this.context = context;
    }

    public void setPlaybackObserver(PlaybackCallback.PlaybackObserver observer) {
        this.observer = observer;
    }

    public void init() {
        player = new MediaPlayer();
        // The observer is read each time an event fires, so it must be set by then; setting it
        // before init is simplest.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            observer.onPlayerReady();
        });
        player.setOnVideoSizeChangedListener((mp, w, h) -> observer.onVideoSizeChanged(w, h));
        player.setOnCompletionListener(mp -> observer.onPlaybackStopped());
    }

    public void setDataSource(String url, Map<String, String> headers) {
        try {
            player.setDataSource(context, android.net.Uri.parse(url), headers);
        } catch (Exception e) {
            // A bad URL or an I/O error is reported as a stop rather than thrown to the caller.
            observer.onPlaybackStopped();
        }
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void prepare() {
        // Returns at once; onPlayerReady reports when start may be called.
        player.prepareAsync();
    }

    /** Plays once prepared; before that there is nothing to play. */
    public void start() {
        if (!prepared) return;
        player.start();
        observer.onPlaybackStarted();
    }

    public void pause() {
        // isPlaying is asked only after prepare, and only a playing player is paused.
        if (prepared && player.isPlaying()) player.pause();
    }

    public void release() {
        player.release();
    }
}
