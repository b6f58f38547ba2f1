/*
 * Creates one Handler on the main looper on first use and returns it to every caller. The method
 * is synchronized so two threads cannot each make one, and the context argument is not read.
 */
package com.galmenix.android.sdk.uikit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One handler on the main thread for the SDK's delayed UI work.
 */
public class UiHandler {
    private static Handler handler;

    public static synchronized Handler get(Context context) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
