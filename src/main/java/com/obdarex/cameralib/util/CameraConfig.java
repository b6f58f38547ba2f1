/*
 * Reads pixel sizes from the context's resource display metrics on every call; nothing is cached,
 * so each call reflects the current metrics.
 */
package com.obdarex.cameralib.util;

import android.content.Context;

/** Screen sizes and units for the camera screens. */
public class CameraConfig {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
