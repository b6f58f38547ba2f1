/*
 * Shows a rotation hint as a full-screen dialog with a 0.5 dim behind it. Tapping the done button
 * saves the checkbox state to Prefs under "hint_rotate_checked" and closes the dialog. The window
 * is set up in onResume, after the dialog exists.
 */
package com.obdarex.homecamera.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import com.obdarex.common.activity.ViewUtils.setDebouncedClickListener
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R

class HintRotateFragment: DialogFragment() {
    /**
     * Kept as a field so the click handler reads the box's state at the moment of the tap.
     */
    private var checkBox: CheckBox? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_hint_rotate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        checkBox = view.findViewById(R.id.hint_rotate_cb)

        view.findViewById<Button>(R.id.hint_rotate_done_btn).setDebouncedClickListener {
            // If the checkbox was not found, false is stored.
            Prefs.putBoolean("hint_rotate_checked", checkBox?.isChecked ?: false)
            dismiss()
        }

    }

    override fun onResume() {
        super.onResume()

        dialog?.window?.let {
            val layoutParams = it.attributes.apply {
                dimAmount = 0.5f
            }
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            layoutParams.gravity = Gravity.CENTER
            it.attributes = layoutParams
            // The layout size is applied after the attributes, so the full-screen size is the last
            // setting.
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }
}
