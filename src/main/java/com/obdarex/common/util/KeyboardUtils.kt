/*
 * Both methods fetch the InputMethodManager from the view's own context on each call. Hiding works
 * through the view's window token, so the view must be attached to a window for it to act.
 */
package com.obdarex.common.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Shows and hides the soft keyboard for a view.
 */
object KeyboardUtils {

    @JvmStatic
    fun show(et: EditText) {
        (et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * A null view (no focus) is ignored.
     */
    @JvmStatic
    fun hide(view: View?) {
        view ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
