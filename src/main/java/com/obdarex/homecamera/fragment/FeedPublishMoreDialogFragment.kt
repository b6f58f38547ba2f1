/*
 * Shows a full-screen, dimmed dialog in which each of seven views forwards its click to a single
 * caller-supplied listener and then closes the dialog. dismissNormally starts true and turns false
 * only once a click has reached that listener. onDismiss passes the flag to dismissListener, if
 * one is set, so the receiver can tell a chosen action from a plain close. showDialog adds the
 * fragment only while it is not already added.
 */
package com.obdarex.homecamera.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.gyf.immersionbar.ImmersionBar
import com.obdarex.homecamera.R

class FeedPublishMoreDialogFragment: BlurDialogFragment(), View.OnClickListener {

    private var clickListener: View.OnClickListener? = null
    private var dismissListener: DismissListener? = null
    /**
     * Stays true after back, an outside dismissal or a tap with no listener set.
     */
    private var dismissNormally = true
    override fun getLayoutId(): Int {
        return R.layout.fragment_feed_publish_more
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupImmersionBar()

        // The root layout is included, so a tap on the background is also forwarded to the
        // listener and counts as a non-normal dismissal.
        val resIds = intArrayOf(R.id.fpm_root_ll, R.id.fpm_album_ll, R.id.fpm_camera_ll,
                R.id.fpm_message_ll, R.id.fpm_ondemand_ll, R.id.fpm_voip_ll, R.id.fpm_reminder_ll)
        for (resId in resIds) {
            view.findViewById<View>(resId).setOnClickListener(this)
        }
    }

    private fun setupImmersionBar() {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.white)
                    .statusBarDarkFont(true)
                    .navigationBarColor(R.color.white)
                    .navigationBarDarkIcon(true)
                    .init()
    }

    /**
     * Runs on every resume: a transparent background so the layout draws its own look, a 0.6 dim
     * behind, centered gravity, then a full-screen size.
     */
    override fun onResume() {
        super.onResume()

        dialog?.window?.let {
            val layoutParams = it.attributes.apply {
                dimAmount = 0.6f
            }
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            layoutParams.gravity = Gravity.CENTER
            it.attributes = layoutParams
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    fun showDialog(activity: FragmentActivity) {
        if (!isAdded)
            // The class name serves as the fragment tag.
            show(activity.supportFragmentManager, javaClass.toString())
    }

    /**
     * Commits with commitAllowingStateLoss, so calling this after the activity saved its state
     * does not throw, but the add may not survive a state restore.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    /**
     * The listener runs before the dialog is dismissed.
     */
    override fun onClick(v: View?) {
        clickListener?.let {
            it.onClick(v)
            dismissNormally = false
        }

        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismissed(dismissNormally, dialog)
    }

    interface DismissListener {
        fun onDismissed(dismissNormally: Boolean, dialog: DialogInterface);
    }
}
