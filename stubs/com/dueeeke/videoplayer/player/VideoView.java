/*
 * Stand-in for DKVideoPlayer's VideoView (com.dueeeke, not served by Maven Central): plays the url
 * on the platform's android.widget.VideoView, with the controller laid over it.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class VideoView<P> extends FrameLayout {
    private final android.widget.VideoView surface;
    private View controller;
    private boolean looping;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new android.widget.VideoView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surface.setOnPreparedListener(player -> player.setLooping(looping));
    }

    public void setVideoController(View controller) {
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        if (controller != null) addView(controller);
    }

    public void setUrl(String url) {
        surface.setVideoPath(url);
    }

    public void setLooping(boolean looping) {
        // In this stub it takes effect only when the next video is prepared, while DKVideoPlayer's
        // VideoView also applies it to a player that is already playing.
        this.looping = looping;
    }

    public void start() {
        surface.start();
    }

    public void resume() {
        surface.start();
    }

    public void pause() {
        surface.pause();
    }

    public void release() {
        surface.stopPlayback();
    }

    /** No full screen in the stand-in, so a back press is never taken by the player. */
    public boolean onBackPressed() {
        return false;
    }
}
