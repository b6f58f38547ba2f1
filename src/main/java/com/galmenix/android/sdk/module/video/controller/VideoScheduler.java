/*
 * Keeps one ViewProvider in a static field; setting a new one replaces the previous one, and
 * clear() drops it.
 */
package com.galmenix.android.sdk.module.video.controller;

import android.view.View;

/** Global handle on the live call screen's root view. */
public class VideoScheduler {
    public interface ViewProvider {
        View get();
    }

    private static ViewProvider provider;

    public static void setViewProvider(ViewProvider viewProvider) {
        provider = viewProvider;
    }

    public static void clear() {
        provider = null;
    }
}
