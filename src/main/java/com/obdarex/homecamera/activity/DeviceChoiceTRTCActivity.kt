/*
 * Lists devices for a video call. The adapter calls checkVideoCallBtnState with a friend id, and
 * the call button is enabled only for a positive id. Pressing the button starts a BaseActivity
 * video call with the chosen device's friendId.
 */
package com.obdarex.homecamera.activity

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdarex.common.util.DimenUtils
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.R
import com.obdarex.homecamera.adapter.DeviceChoiceTrtcAdapter
import com.obdarex.homecamera.util.LoginManager

class DeviceChoiceTRTCActivity : BaseActivity() {
    override fun getLayoutId() =
        R.layout.activity_device_choice_trtc

    /**
     * checkVideoCallBtnState needs this set, but that happens only after initRecyclerView has
     * created the adapter that calls it.
     */
    lateinit var videoCallBtn: View
    lateinit var mAdapter: DeviceChoiceTrtcAdapter

    override fun initViews() {
        super.initViews()
        Logger.logCallerLocation()
        initRecyclerView()
        videoCallBtn = findViewById(R.id.device_choice_to_video_call)
        setClickListeners(videoCallBtn)
        checkVideoCallBtnState(-1) //默认不可点击
        initData()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.device_choice_to_video_call -> {
                // friendId is turned into an Int and back into a String; a missing device or a
                // null id shows the toast instead.
                mAdapter.getVideoCallDevice()?.friendId?.toInt()?.run {
                    startVideoCall(toString())
                } ?: showToast("请选择设备进行视频通话")
            }
        }
    }

    private fun initRecyclerView() {
        Logger.logCallerLocation()
        findViewById<RecyclerView>(R.id.device_choice_rv)?.run {
            layoutManager = LinearLayoutManager(this@DeviceChoiceTRTCActivity, RecyclerView.VERTICAL, false)
            // The adapter keeps a reference to checkVideoCallBtnState and calls it with a friend
            // id.
            val choiceAdapter = DeviceChoiceTrtcAdapter(this@DeviceChoiceTRTCActivity::checkVideoCallBtnState)
            choiceAdapter.updateDevices(LoginManager.deviceInfoMap)
            mAdapter = choiceAdapter
            adapter = mAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect,
                                            view: View,
                                            parent: RecyclerView,
                                            state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // 8dp above and below each item leaves 16dp between neighbouring items.
                    outRect.set(0, DimenUtils.dpToPx(8f), 0, DimenUtils.dpToPx(8f))
                }
            })
        }
    }

    internal fun checkVideoCallBtnState(friendId: Int) {
        Logger.debugLog("videoCallBtnState > $friendId")
        videoCallBtn.run {
            // Only a positive id enables the button: -1 or 0 leaves it disabled at 0.6 alpha,
            // while 5 enables it at full alpha.
            isEnabled = friendId > 0
            alpha = if (isEnabled) 1f else 0.6f
        }
    }
}
