/*
 * RelativeLayout kept square by measuring its height with the width spec.
 */
package com.obdarex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // heightMeasureSpec is ignored, so the parent's height constraint never applies.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
