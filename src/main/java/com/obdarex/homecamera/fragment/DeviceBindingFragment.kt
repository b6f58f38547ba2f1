/*
 * Shows a device list for choosing devices, or an empty state when no entry in
 * LoginManager.deviceInfoMap has a non-empty token. The list uses a DeviceChoiceAdapter seeded
 * from that map and the saved "v10_device_checked" preference. The fragment passes itself to the
 * adapter and implements SelectedCountListener, whose onCountChanged updates the confirm label.
 * Pressing confirm posts a close event on the default EventBus.
 */
package com.obdarex.homecamera.fragment

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdarex.common.activity.ViewUtils
import com.obdarex.common.fragment.CommonFragment
import com.obdarex.common.util.DimenUtils
import com.obdarex.common.util.Logger
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R
import com.obdarex.homecamera.activity.SelectedCountListener
import com.obdarex.homecamera.adapter.DeviceChoiceAdapter
import com.obdarex.homecamera.util.LoginManager
import com.tencent.liteav.ActionTypeEvent
import org.greenrobot.eventbus.EventBus

class DeviceBindingFragment : CommonFragment(), SelectedCountListener {
    override fun onCountChanged(count: Int) {
        // A count of 3 shows "3", while zero or a negative count clears the label. The !! means
        // this must not be called before initViews has assigned confirmTextView.
        confirmTextView!!.text = if (count > 0) "$count" else ""
    }

    /**
     * Assigned only in initRecyclerView, which runs only in the non-empty branch, so reading it
     * after an empty result throws.
     */
    lateinit var mAdapter: DeviceChoiceAdapter

    private var confirmView: View? = null
    private var confirmTextView: TextView? = null

    override fun initViews(rootView: View) {
        Logger.logCallerLocation()

        confirmView = findView(R.id.device_choice_confirm)
        confirmTextView = findView<TextView>(R.id.device_choice_confirm_tv)

        setClickListeners(confirmView)

        // Empty when no device has a non-empty token
        val empty: Boolean =
            LoginManager.deviceInfoMap.run {
                (0 until size()).none { valueAt(it).token?.isNotEmpty() ?: false }
            }
        // A null token counts the same as an empty one, so a map whose tokens are all null or ""
        // takes the empty branch. If the RecyclerView is not found, neither view is toggled.
        if (empty) {
            findView<RecyclerView>(R.id.device_choice_rv)?.run {
                ViewUtils.hide(this)
                ViewUtils.show(findView<View>(R.id.device_choice_empty_ll)!!)
            }
        } else {
            findView<RecyclerView>(R.id.device_choice_rv)?.run {
                ViewUtils.show(this)
                ViewUtils.hide(findView<View>(R.id.device_choice_empty_ll)!!)
            }
            initRecyclerView()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.device_choice_confirm -> {
                // Posted whatever the current selection count is, including zero.
                EventBus.getDefault().post(ActionTypeEvent(ActionTypeEvent.ActionType.TYPE_CLOSE_DEVICE_BINDING_FRAGMENT))
            }
        }
    }

    private fun initRecyclerView() {
        Logger.logCallerLocation()
        findView<RecyclerView>(R.id.device_choice_rv)?.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val adapter = DeviceChoiceAdapter(this@DeviceBindingFragment, isLandscape = true)
            adapter.updateSelection(LoginManager.deviceInfoMap, Prefs.getString("v10_device_checked"))

            this@DeviceBindingFragment.mAdapter = adapter
            setAdapter(this@DeviceBindingFragment.mAdapter)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // set replaces whatever the super call wrote, giving 8dp above and below every
                    // item, so neighbouring items sit 16dp apart.
                    outRect.set(0, DimenUtils.dpToPx(8f), 0, DimenUtils.dpToPx(8f))
                }
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_binding
    }
}
