/*
 * Lists the bound devices from LoginManager in a vertical RecyclerView and restores the checked
 * device from a saved preference. The adapter reports selection counts through
 * SelectedCountListener, and each count rewrites the title and count text. clickJumpCamera runs
 * the base permission check, whose grant handler moves to MainActivity.
 */
package com.obdarex.homecamera.activity

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdarex.common.util.DimenUtils
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R
import com.obdarex.homecamera.adapter.DeviceChoiceAdapter
import com.obdarex.homecamera.util.LoginManager

class DeviceChoiceActivity : BaseActivity(), SelectedCountListener {
    override fun getLayoutId() =
        R.layout.activity_device_choice

    /**
     * lateinit, so onCountChanged must not run before initViews sets it. The adapter only gets
     * this activity as its listener later, in initRecyclerView.
     */
    private lateinit var deviceChoiceTitle: TextView
    private var deviceCountView: TextView? = null

    override fun initViews() {
        super.initViews()
        deviceChoiceTitle = findViewById(R.id.device_choice_title)
        deviceCountView = findViewById(R.id.device_choice_txt3)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.device_choice_rv)?.run {
            layoutManager = LinearLayoutManager(this@DeviceChoiceActivity, RecyclerView.VERTICAL, false)
            val choiceAdapter = DeviceChoiceAdapter(this@DeviceChoiceActivity)
            // The selection is set before the adapter is attached, using the device map and the
            // v10_device_checked preference.
            choiceAdapter.updateSelection(LoginManager.deviceInfoMap, Prefs.getString("v10_device_checked"))
            adapter = choiceAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect,
                                            view: View,
                                            parent: RecyclerView,
                                            state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each item gets 17dp of space below it and none on the other sides.
                    outRect.set(0, 0, 0, DimenUtils.dpToPx(17f))
                }
            })
        }
    }

    fun clickJumpCamera(view: View) {
        checkCameraPermissions()
    }

    override fun onCountChanged(selectedCount: Int) {
        // A count of zero gives the not-bound title; a count of 3 gives 您已绑定3台设备 and 已选择3台设备.
        deviceChoiceTitle.text = if (selectedCount == 0) "您还没有绑定设备" else "您已绑定${selectedCount}台设备"
        deviceCountView?.text = "已选择${selectedCount}台设备"
    }
}
