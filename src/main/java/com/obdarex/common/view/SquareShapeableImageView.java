/*
 * Material ShapeableImageView kept square by measuring its height with the width spec.
 */
package com.obdarex.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.imageview.ShapeableImageView;

public class SquareShapeableImageView extends ShapeableImageView {

    public SquareShapeableImageView(Context context) {
        super(context);
    }

    public SquareShapeableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // heightMeasureSpec is ignored; for example a 200px-wide slot yields a 200px-tall image.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
