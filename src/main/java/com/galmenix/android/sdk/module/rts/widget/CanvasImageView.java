/*
 * Image view adding nothing to GestureImageView; its constructor only forwards context and
 * attributes.
 */
package com.galmenix.android.sdk.module.rts.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galmenix.android.sdk.uikit.widget.gesturesview.views.GestureImageView;

public class CanvasImageView extends GestureImageView {

    public CanvasImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

}
