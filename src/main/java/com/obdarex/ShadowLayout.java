/*
 * A FrameLayout with just the code and XML inflation constructors; it adds no drawing, measuring
 * or layout of its own, so children are placed by FrameLayout's rules.
 */
package com.obdarex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of a video tile, which its children fill. Drawing the tile's shadow is left out: a
 * plain FrameLayout.
 */
public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
