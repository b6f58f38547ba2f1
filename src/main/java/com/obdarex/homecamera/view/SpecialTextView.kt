/*
 * After each layout, shifts the left compound drawable upward so that it lines up with the first
 * of the visible lines instead of the text's vertical centre.
 */
package com.obdarex.homecamera.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.min

class SpecialTextView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        alignCompoundDrawable()
    }

    private fun alignCompoundDrawable() {
        val drawable = compoundDrawables[0] ?: return
        val n = min(lineCount, maxLines)
        // The upward shift is half the content height times (1 - 1/n). With a content height of 90
        // and 3 lines this is -30, and a single line gives 0.
        val offset = ((bottom - top - compoundPaddingBottom - compoundPaddingTop) * (1 - 1.0f / n)) / -2
        drawable.setBounds(0, offset.toInt(), drawable.intrinsicWidth, offset.toInt() + drawable.intrinsicHeight)
    }
}
