/*
 * Lets a zoomed image in a preview pager pan sideways before the pager turns the page. canScroll
 * asks an ImageViewTouch child whether it can still scroll by dx, and the pager takes the swipe
 * only when neither that child nor the default check can scroll.
 */
package com.galmenix.matisse.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * 复写以提供缩放场景下ViewPager的左右滑动功能
 */
public class PreviewViewPager extends ViewPager {

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch) {
            return ((ImageViewTouch) v).canScroll(dx) || super.canScroll(v, checkV, dx, x, y);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
