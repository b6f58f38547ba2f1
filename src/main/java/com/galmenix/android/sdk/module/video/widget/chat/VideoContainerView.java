/*
 * Lays out video tiles and reports taps on them. Each addView overload adds the child and then,
 * for a FrameVideoView, makes this container the click listener of the child's video frame. A
 * click on a VideoFrame is turned back into the FrameVideoView that holds it and passed to the
 * VideoClickListener.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class VideoContainerView extends LinearLayout implements View.OnClickListener{

    private VideoClickListener videoClickListener;

    public VideoContainerView(Context context) {
        super(context);
    }

    public VideoContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoViewClickListener(VideoClickListener listener) {
        this.videoClickListener = listener;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // Hooking each addView overload means a tile is clickable however it is added.
        setListener(child);
    }

    private void setListener(View child) {
        // Children that are not FrameVideoView are added without a click hook.
        if (child != null && child instanceof FrameVideoView) {
            ((FrameVideoView) child).getVideoFrame().setOnClickListener(this);
        }
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        setListener(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        setListener(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        setListener(child);
    }

    @Override
    public void onClick(View v) {
        if (videoClickListener != null && (v instanceof VideoFrame)) {
            try {
                // The tile is taken as the frame's grandparent. A different nesting makes the cast
                // fail, and that is caught and printed, so the tap is dropped.
                videoClickListener.onVideoClick((FrameVideoView) v.getParent().getParent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface VideoClickListener {
        void onVideoClick(FrameVideoView videoView);
    }
}
