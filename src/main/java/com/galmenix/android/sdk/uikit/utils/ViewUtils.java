/*
 * Thin wrappers for finding a child view and inflating a layout.
 */
package com.galmenix.android.sdk.uikit.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    public static View find(View parent, int id) {
        return parent.findViewById(id);
    }

    public static View inflate(ViewGroup parent, int layoutRes) {
        // Inflates with the parent's layout params but does not attach the view, so the caller
        // must add it.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }
}
