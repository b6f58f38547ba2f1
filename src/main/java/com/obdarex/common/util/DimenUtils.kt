/*
 * Converts dp values to whole pixels using display metrics, taken from a given context or from the
 * stored application.
 */
package com.obdarex.common.util

import android.content.Context
import android.util.TypedValue

object DimenUtils {

    fun dpToPx(dp: Float) : Int {
        return dpToPx(AppContext.application as Context, dp)
    }

    fun dpToPx(context : Context, dp : Float) : Int {
        // toInt truncates: at density 1.5, 3 dp gives 4.5 and returns 4.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                         dp, context.resources.displayMetrics).toInt()
    }
}
