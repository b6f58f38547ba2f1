/*
 * Treats the device as a tablet exactly when ScreenUtils.isPad's screen-size test passes.
 */
package com.galmenix.android.sdk.uikit.utils;

import android.content.Context;

public class DeviceUtils {
    public static boolean isTablet(Context context) {
        return ScreenUtils.isPad(context);
    }
}
