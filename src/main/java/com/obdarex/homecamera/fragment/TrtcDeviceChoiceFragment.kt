/*
 * Shows the screen where the user picks a bound device and starts a video call to it. initViews
 * shows either an empty-state view or the device list, depending on LoginManager.deviceInfoMap.
 * Before building the list it restores the last called user id from Prefs. The adapter reports
 * each selection back through checkVideoCallBtnState, which enables or dims the call button. A
 * click either posts a close event when there is nothing to call, or saves the callee id and
 * starts a TUICalling video call.
 */
package com.obdarex.homecamera.fragment

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdarex.common.activity.ViewUtils
import com.obdarex.common.fragment.CommonFragment
import com.obdarex.common.util.DimenUtils
import com.obdarex.common.util.Logger
import com.obdarex.common.util.Prefs
import com.obdarex.common.view.LandscapeTextView
import com.obdarex.homecamera.R
import com.obdarex.homecamera.adapter.DeviceChoiceTrtcAdapter
import com.obdarex.homecamera.util.LoginManager
import com.tencent.liteav.ActionTypeEvent
import com.tencent.liteav.trtccalling.TUICalling
import com.tencent.liteav.trtccalling.TUICallingImpl
import org.greenrobot.eventbus.EventBus

class TrtcDeviceChoiceFragment : CommonFragment() {
    lateinit var mAdapter: DeviceChoiceTrtcAdapter
    private var callButton: View? = null
    /**
     * -1 means nothing is selected; checkVideoCallBtnState treats any id of 0 or below as no
     * selection.
     */
    private var selectedUserId = -1
    override fun initViews(rootView: View) {
        Logger.logCallerLocation()
        callButton = findView(R.id.device_choice_to_video_call)
        setClickListeners(callButton)
        if (LoginManager.deviceInfoMap.size() == 0) {
            var view: View? = findView(R.id.device_choice_empty_ll)
            if (view != null) {
                ViewUtils.show(view)
            }
            view = findView(R.id.device_choice_rv)
            if (view != null) {
                ViewUtils.hide(view)
            }
            val textView = findView<LandscapeTextView>(R.id.device_choice_confirm_tv)
            textView?.text = ""
            // With no devices the button stays enabled at full opacity, so a click reaches onClick
            // and posts the close event.
            callButton?.isEnabled = true
            callButton?.alpha = 1f
        } else {
            var view: View? = findView(R.id.device_choice_empty_ll)
            if (view != null) {
                ViewUtils.hide(view)
            }
            view = findView(R.id.device_choice_rv)
            if (view != null) {
                ViewUtils.show(view)
            }
            val textView = findView<LandscapeTextView>(R.id.device_choice_confirm_tv)
            textView?.text = ""
            // startVideoCall writes this key, so the device called last time comes back
            // preselected.
            val prefUserId = Prefs.getString("last_call_userId")
            selectedUserId = if (TextUtils.isEmpty(prefUserId)) {
                -1
            } else {
                // A stored value that is not a decimal integer makes toInt throw
                // NumberFormatException; for example, "42" becomes 42.
                prefUserId.toInt()
            }
            // Order matters: selectedUserId must be set before initRecyclerView passes it to
            // updateDevices, and the button is then synced to that same id.
            initRecyclerView()
            checkVideoCallBtnState(selectedUserId)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_trtc_device_choice
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.device_choice_to_video_call -> {
                // The isInitialized check covers a list that was never built, because
                // initRecyclerView assigns mAdapter only when the RecyclerView is found.
                if (LoginManager.deviceInfoMap.size() == 0 || !::mAdapter.isInitialized) {
                    EventBus.getDefault().post(ActionTypeEvent(ActionTypeEvent.ActionType.TYPE_CLOSE_TRTC_DEVICE_CHOICE_FRAGMENT))
                } else {
                    // The friendId of the device the adapter reports as chosen, turned into a
                    // string for the calling API.
                    val callUserId = "${mAdapter.getVideoCallDevice()?.friendId}"
                    startVideoCall(callUserId)
                }
            }
            else -> {
            }
        }
    }

    private fun startVideoCall(userId: String?) {
        Logger.debugLog("videoCall > $userId")
        // An empty id leaves both Prefs and the call untouched.
        if (!TextUtils.isEmpty(userId)) {
            // Saved before dialing so that initViews can preselect this device next time.
            Prefs.putString("last_call_userId", userId.toString())
            TUICallingImpl.sharedInstance(context).call(arrayOf(userId), TUICalling.Type.VIDEO)
        }
    }

    private fun initRecyclerView() {
        val recyclerView = findView<RecyclerView>(R.id.device_choice_rv)
        recyclerView?.let {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
            // The adapter gets checkVideoCallBtnState as its callback, so picking a row updates
            // the call button directly.
            mAdapter = DeviceChoiceTrtcAdapter(::checkVideoCallBtnState).apply {
                updateDevices(LoginManager.deviceInfoMap, selectedUserId)
            }
            recyclerView.adapter = mAdapter
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each row gets 8 dp above and below, so neighbouring rows end up 16 dp apart.
                    outRect.set(0, DimenUtils.dpToPx(8f), 0, DimenUtils.dpToPx(8f))
                }
            })
        }
    }

    private fun checkVideoCallBtnState(userId: Int) {
        Logger.debugLog("videoCallBtnState > $userId")
        callButton?.let {
            // Only positive ids count as a selection: -1 disables the button and dims it to 0.6,
            // while 5 enables it at full opacity.
            callButton?.isEnabled = userId > 0
            callButton?.alpha = if (callButton?.isEnabled == true) 1f else 0.6f
        }
    }
}
