/* Stand-in for DKVideoPlayer's GestureView control component (com.dueeeke, not served): an empty layer. */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.View;

public class GestureView extends View {
    /**
     * Handles no gestures in this stub, unlike DKVideoPlayer's gesture layer.
     */
    public GestureView(Context context) {
        super(context);
    }
}
