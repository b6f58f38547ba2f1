/*
 * A non-cancellable DialogFragment that inflates the privacy layout. Its confirm and cancel
 * buttons both forward the clicked view to the listener given to setClickListener, and then close
 * the dialog.
 */
package com.obdarex.homecamera.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.obdarex.homecamera.R

/**
 * The privacy-policy dialog. Its confirm and cancel buttons go to the click listener, then the
 * dialog closes.
 */
class PrivacyFragment : DialogFragment() {
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener) {
        clickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        val view = inflater.inflate(R.layout.fragment_privacy, container, false)
        // Both buttons share one handler, so the listener has to tell them apart by the clicked
        // view's id.
        listOf(R.id.login_privacy_confirm, R.id.login_privacy_cancel).forEach { id ->
            view.findViewById<View>(id).setOnClickListener {
                clickListener?.onClick(it)
                // dismissAllowingStateLoss does not throw if the click comes after the activity
                // has saved its state.
                dismissAllowingStateLoss()
            }
        }
        return view
    }

    fun showIfNotAdded(activity: FragmentActivity) {
        // isAdded stops the same instance from being shown twice, and a finishing activity gets no
        // new transaction.
        if (!isAdded && !activity.isFinishing) {
            show(activity.supportFragmentManager, "privacy")
        }
    }
}
