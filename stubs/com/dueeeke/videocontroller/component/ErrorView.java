/* Stand-in for DKVideoPlayer's ErrorView control component (com.dueeeke, not served): an empty layer. */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.View;

public class ErrorView extends View {
    /**
     * Draws nothing in this stub, unlike DKVideoPlayer's error and retry layer.
     */
    public ErrorView(Context context) {
        super(context);
    }
}
