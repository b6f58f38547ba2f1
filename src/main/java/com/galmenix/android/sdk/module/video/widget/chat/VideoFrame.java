/*
 * Adds nothing to FrameLayout beyond the constructor that layout inflation calls.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame a video tile renders into; taps on it select the tile. */
public class VideoFrame extends FrameLayout {
    public VideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
