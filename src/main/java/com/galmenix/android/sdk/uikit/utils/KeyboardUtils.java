/*
 * Hides the soft keyboard for an activity's focused view or for a given view, and makes views
 * focusable by touch. It also sizes the local video tile, which shares no state with the keyboard
 * helpers.
 */
package com.galmenix.android.sdk.uikit.utils;

import android.widget.LinearLayout;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    public static void hideKeyboard(Context context) {
        // A context that is not an activity, or an activity with no focused view, does nothing.
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            hideKeyboard(((Activity) context).getCurrentFocus());
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Lets the view take the keyboard's input when touched. */
    public static void attach(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    /** Size of the local video tile: big while it is the only video, small beside the doctor's. */
    public static LinearLayout.LayoutParams createParams(Context context, boolean big) {
        // The width is 120 or 90 dp and the height is 4/3 of it in integer pixels; at density 2,
        // 90 dp gives 180 px wide and 240 px tall.
        int width = DensityUtils.dp2px(context, big ? 120 : 90);
        return new LinearLayout.LayoutParams(width, width * 4 / 3);
    }

    public static void adjustView(Activity activity, View view, boolean big) {
        // The view's parent must accept LinearLayout.LayoutParams.
        view.setLayoutParams(createParams(activity, big));
    }
}
