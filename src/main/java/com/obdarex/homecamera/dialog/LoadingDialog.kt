/*
 * Builds a modal, non-cancellable progress dialog in code: a vertical, centred layout with a
 * spinner above one text view. setMessage sets that view's text and hides it for null or empty
 * text, so the spinner can stand alone.
 */
package com.obdarex.homecamera.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A spinner with an optional message; it can't be cancelled by the user.
 */
class LoadingDialog(context: Context) : Dialog(context) {
    private val messageView = TextView(context)

    init {
        setCancelable(false)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Padding is given in raw pixels, not dp.
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(messageView)
        })
    }

    /**
     * An empty message hides the text, leaving the spinner alone.
     */
    fun setMessage(message: String?) {
        messageView.text = message
        messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
