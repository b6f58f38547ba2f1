/* Stand-in for DKVideoPlayer's CompleteView control component (com.dueeeke, not served): an empty layer. */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.View;

public class CompleteView extends View {
    /**
     * Draws nothing in this stub, unlike DKVideoPlayer's replay layer.
     */
    public CompleteView(Context context) {
        super(context);
    }
}
