/*
 * A two-button dialog whose contents are fixed at construction and whose buttons are set by
 * chained setters, each returning the same dialog. A null context throws at construction. Two
 * listener types of the same shape can be set, and when both are, OnDialogButtonListener is told
 * first.
 */
package com.obdarex.homecamera.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.obdarex.homecamera.R

/**
 * Avatar (when a url is given), title, content (hidden when null) and two buttons; a null left
 * text leaves the right button alone. Either button closes the dialog and then tells the listener.
 */
class CommonDialog @JvmOverloads constructor(context: Context?, title: String, content: String?, avatarUrl: String = "") :
    Dialog(context!!) {
    private var onDialogButtonListener: OnDialogButtonListener? = null
    private var buttonClickListener: ButtonClickListener? = null
    private val leftView: TextView
    private val rightView: TextView

    init {
        setContentView(R.layout.dialog_common)
        findViewById<TextView>(R.id.common_dialog_title_tv).text = title
        findViewById<TextView>(R.id.common_dialog_content_tv).run {
            text = content
            // Only null hides the content; an empty string keeps an empty but visible view.
            visibility = if (content == null) View.GONE else View.VISIBLE
        }
        findViewById<ImageView>(R.id.common_dialog_avatar_iv).run {
            // The avatar shows only for a non-empty URL; the default empty value hides it, and
            // Glide is not called.
            visibility = if (TextUtils.isEmpty(avatarUrl)) View.GONE else View.VISIBLE
            if (!TextUtils.isEmpty(avatarUrl)) Glide.with(this).load(avatarUrl).into(this)
        }
        leftView = findViewById(R.id.common_dialog_left_tv)
        rightView = findViewById(R.id.common_dialog_right_tv)
        leftView.setOnClickListener {
            // dismiss comes before the listeners, so they run with the dialog already closing.
            dismiss()
            onDialogButtonListener?.onLeftClick()
            buttonClickListener?.onLeftClick()
        }
        rightView.setOnClickListener {
            dismiss()
            onDialogButtonListener?.onRightClick()
            buttonClickListener?.onRightClick()
        }
    }

    fun setLeftText(text: String?): CommonDialog {
        leftView.text = text
        // Null hides the left button; any string, even an empty one, shows it.
        leftView.visibility = if (text == null) View.GONE else View.VISIBLE
        return this
    }

    /**
     * Only the text changes; nothing here hides the right button.
     */
    fun setRightText(text: String): CommonDialog {
        rightView.text = text
        return this
    }

    fun setButtonListener(listener: OnDialogButtonListener): CommonDialog {
        onDialogButtonListener = listener
        return this
    }

    fun setListener(listener: ButtonClickListener): CommonDialog {
        buttonClickListener = listener
        return this
    }

    interface OnDialogButtonListener {
        fun onLeftClick()
        fun onRightClick()
    }

    interface ButtonClickListener {
        fun onLeftClick()
        fun onRightClick()
    }
}
