/*
 * Converts density-independent pixels to pixels with the screen's density factor: 10 dp at density
 * 2.0 is 20 px.
 */
package com.galmenix.android.sdk.uikit.widget.gesturesview.utils;

import android.content.Context;

public class DpUtils {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
