/*
 * Stand-in for DKVideoPlayer's StandardVideoController (com.dueeeke, not served): a layer over the
 * video that holds the control components added with addControlComponent.
 */
package com.dueeeke.videocontroller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class StandardVideoController extends FrameLayout {
    private boolean enableOrientation;

    public StandardVideoController(Context context) {
        super(context);
    }

    public void setEnableOrientation(boolean enableOrientation) {
        // Only stored in this stub, while DKVideoPlayer's controller uses it to go full screen
        // when the device turns.
        this.enableOrientation = enableOrientation;
    }

    public void addControlComponent(View component) {
        addView(component);
    }
}
