/* Stand-in for DKVideoPlayer's VodControlView control component (com.dueeeke, not served): an empty layer. */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.View;

public class VodControlView extends View {
    /**
     * Draws nothing in this stub, unlike DKVideoPlayer's playback bar.
     */
    public VodControlView(Context context) {
        super(context);
    }
}
