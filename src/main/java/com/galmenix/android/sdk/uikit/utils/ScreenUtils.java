/*
 * Reads the screen size class from the current configuration.
 */
package com.galmenix.android.sdk.uikit.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {
    /** A pad is a screen of the large size class or above. */
    public static boolean isPad(Context context) {
        // The mask keeps only the size bits, so large and xlarge screens pass and small and normal
        // ones do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
