/*
 * Maps each account to the one view that renders it; only the view-model package adds or removes
 * entries, and findView returns null for an unknown account.
 */
package com.galmenix.android.sdk.module.video.viewModel;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** The video views of a call, by the account they render. */
public class VideoViews {
    private final Map<String, View> views = new HashMap<>();

    /**
     * A second put for the same account replaces the first.
     */
    void put(String account, View view) {
        views.put(account, view);
    }

    View remove(String account) {
        return views.remove(account);
    }

    public View findView(String account) {
        return views.get(account);
    }
}
