/*
 * A bottom-sheet DialogFragment that forwards every option tap, unfiltered, to one
 * View.OnClickListener, which tells entries apart by view id. The delete entry's visibility can be
 * set before or after the view exists, because delGone keeps the choice.
 */
package com.obdarex.homecamera.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.obdarex.homecamera.R

/**
 * A feed's action sheet (like, love, celebrate, comment, delete); every tap goes to the click
 * listener, which decides what to do and whether to close.
 */
class FeedMoreDialog : DialogFragment() {
    private var clickListener: View.OnClickListener? = null
    private var delGone = false

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /** True hides the delete entry (the feed isn't the user's). */
    fun setDelVisibility(gone: Boolean) {
        delGone = gone
        // Before onCreateView the view is null, so only delGone is stored, and onViewCreated
        // applies it later.
        view?.findViewById<View>(R.id.fmd_del_ll)?.visibility = if (gone) View.GONE else View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_feed_more, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top line is wired too, so the listener also gets taps on it; nothing here dismisses
        // the dialog.
        intArrayOf(R.id.fmd_top_line, R.id.fmd_like_srl, R.id.fmd_love_srl, R.id.fmd_celebrate_srl,
            R.id.fmd_comment_ll, R.id.fmd_del_ll).forEach { id ->
            view.findViewById<View>(id).setOnClickListener { clickListener?.onClick(it) }
        }
        setDelVisibility(delGone)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog's window exists, to pin it to the bottom at full width.
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {
        fun newInstance() = FeedMoreDialog()
    }
}
