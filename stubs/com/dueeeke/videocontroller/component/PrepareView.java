/* Stand-in for DKVideoPlayer's PrepareView control component (com.dueeeke, not served): an empty layer. */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.View;

public class PrepareView extends View {
    /**
     * Draws nothing in this stub, unlike DKVideoPlayer's start layer.
     */
    public PrepareView(Context context) {
        super(context);
    }
}
