package com.galmenix.android.sdk.uikit.utils;

import android.content.Context;

/**
 * Converts dp to pixels by the display density, rounding to the nearest pixel, and reads the
 * screen size in pixels; dip2px does the same as dp2px.
 */
public class DensityUtils {
    public static int dp2px(Context context, int dp) {
        // At a density of 2.75, 90 dp gives 247.5, which rounds to 248.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dip2px(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
