/*
 * Runs a one-to-one video call screen on top of the TRTC calling SDK. It binds views from a
 * supplied root view, switches which layouts are visible for each call state, and turns taps into
 * accept, reject, hang-up, camera and layout actions. bindCalling must run first, because it sets
 * the context, the calling object and the shared TRTCCloud that most other methods dereference
 * with !!. setCallBean starts a call flow, and every UI transition then goes through showState.
 * Returning to idle clears the user lists, restores the video layout and restarts a room-less
 * local preview, while a call bean makes enterRoom join the call's room.
 */
package com.obdarex.cameralib

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.obdarex.ShadowLayout
import com.obdarex.cameralib.capture.CameraCapture
import com.obdarex.common.activity.CommonActivity
import com.obdarex.common.activity.ViewUtils
import com.obdarex.common.util.Analytics
import com.obdarex.common.util.Logger
import com.obdarex.common.view.LandscapeTextView
import com.tencent.liteav.ActionTypeEvent
import com.tencent.liteav.TRTCCallBean
import com.tencent.liteav.TRTCCallNoRespEvent
import com.tencent.liteav.basic.UserModelManager
import com.tencent.liteav.beauty.TXBeautyManager
import com.tencent.liteav.device.TXDeviceManager
import com.tencent.liteav.trtccalling.TUICalling
import com.tencent.liteav.trtccalling.model.TRTCCalling
import com.tencent.liteav.trtccalling.model.impl.UserModel
import com.tencent.liteav.trtccalling.model.impl.base.CallingInfoManager
import com.tencent.liteav.trtccalling.ui.base.Status
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

import org.greenrobot.eventbus.EventBus

/**
 * TRTC VideoCall View / TRTC音视频通话界面
 */
class TRTCVideoCallView(private val rootView: View) : View.OnClickListener {
    /**
     * Assigned by bindCalling and null before it; Glide, toasts, colour lookup and the drag
     * gesture detector all dereference it.
     */
    private var context: Context? = null
    private var mCalling: TRTCCalling? = null
    /**
     * The process-wide TRTCCloud singleton obtained in initCloud; preview, encoder, mute and room
     * calls all go through it.
     */
    private var mTRTCCloud: TRTCCloud? = null
    private var mTXDeviceManager: TXDeviceManager? = null

    /**
     * Outer call panel; showState makes it clickable with a dimmed background only in the caller
     * and callee states.
     */
    private var callLayout: LinearLayout? = null
    // 等待页面
    private var waitingLayout: LinearLayout? = null
    // 被叫拒绝按钮所在界面
    private var rejectLayout: LinearLayout? = null
    // 被叫接听按钮所在界面
    private var acceptLayout: LinearLayout? = null

    // 主动挂断按钮界面
    private var endLayout: LinearLayout? = null

    // 发起者头像
    private var sponsorAvatar: ImageView? = null

    // 呼叫状态提示
    private var sponsorVideoTag: LandscapeTextView? = null

    // 发起者名字
    private var sponsorNameText: LandscapeTextView? = null
    private var bottomLayout: ConstraintLayout? = null
    private var cameraLayout: LinearLayout? = null
    private var cameraIcon: ImageView? = null
    private var switchCameraLayout: LinearLayout? = null
    private var switchCameraIcon: ImageView? = null
    private var hangupLayout: LinearLayout? = null
    private var hangupIcon: ImageView? = null
    private var workerThread: HandlerThread? = null
    private var workerHandler: Handler? = null
    private var callBean: TRTCCallBean? = null
    /**
     * Set only on the callee path when the sponsor ID is non-empty, and filled in asynchronously
     * by fetchUserInfo.
     */
    var sponsorModel: UserModel? = null
        private set
    /**
     * Remembers the last model taken out by removeUser.
     */
    private var removedModel: UserModel? = null
    /**
     * True after an odd number of swapVideoViews calls, so resetCallState can swap once more to
     * restore the starting layout.
     */
    private var isViewsSwapped = false

    // 本地预览画面view
    private var mainVideoView: TXCloudVideoView? = null

    // 对方画面
    private var remoteVideoView: TXCloudVideoView? = null

    // TRTC通话状态
    private var trtcState: TrtcState = TrtcState.TRTC_STATE_IDEL

    fun getCallBean(): TRTCCallBean? {
        return callBean
    }

    /**
     * Entry point that must precede every other call. context is stored before setupDragListener
     * because the gesture detector needs it. Each cast throws if an id is missing from the layout
     * or names a view of another type.
     */
    fun bindCalling(context: Context, calling: TRTCCalling) {
        if (rootView == null) {
            throw RuntimeException("")
        }
        this.context = context
        mCalling = calling
        initCloud()

        callLayout = findView(R.id.trtc_videocall_ll) as LinearLayout
        waitingLayout = findView(R.id.trtc_videocall_waiting_ll) as LinearLayout
        rejectLayout = findView(R.id.trtc_videocall_rejecct_ll) as LinearLayout
        acceptLayout = findView(R.id.trtc_videocall_accept_ll) as LinearLayout
        endLayout = findView(R.id.trtc_videocall_end_ll) as LinearLayout
        sponsorAvatar = findView(R.id.iv_sponsor_avatar) as ImageView
        sponsorVideoTag = findView(R.id.tv_sponsor_video_tag) as LandscapeTextView
        sponsorNameText = findView(R.id.tv_sponsor_user_name) as LandscapeTextView
        bottomLayout = findView(R.id.videocall_bottom_ll) as ConstraintLayout
        cameraLayout = findView(R.id.videocall_bottom_camera_ll) as LinearLayout
        cameraIcon = findView(R.id.videocall_bottom_camera_iv) as ImageView
        switchCameraLayout = findView(R.id.videocall_bottom_switch_camera_ll) as LinearLayout
        switchCameraIcon = findView(R.id.videocall_bottom_switch_camera_iv) as ImageView
        hangupLayout = findView(R.id.videocall_bottom_callend_ll) as LinearLayout
        hangupIcon = findView(R.id.videocall_bottom_callend_iv) as ImageView
        // Every argument must be non-null, since bindClickListeners dereferences each one with !!.
        bindClickListeners(
            rejectLayout, acceptLayout, endLayout, cameraIcon,
            switchCameraIcon, hangupIcon,
            findView(R.id.trtc_remote_view_sl),
            findView(R.id.local_preview_fl),
            findView(R.id.trtc_videocall_floatend_ll)
        )

        // TRTC画面
        mainVideoView = findView(R.id.txcvv_main) as TXCloudVideoView
        remoteVideoView = findView(R.id.trtc_remote_view) as TXCloudVideoView
        setupDragListener(findView(R.id.trtc_remote_view_sl) as ShadowLayout)

    }

    private fun initCloud() {
        // Takes the application context from the root view, so this works even though this.context
        // is not read here.
        mTRTCCloud = TRTCCloud.sharedInstance(rootView.context.applicationContext)
        mTXDeviceManager = mTRTCCloud!!.deviceManager
    }

    private fun bindClickListeners(vararg views: View?) {
        for (view in views) {
            view!!.setOnClickListener(this)
            view.isClickable = true
        }
    }

    private fun findView(viewId: Int): View {
        return rootView.findViewById(viewId)
    }

    /**
     * Dispatches on the tapped view's id. The reject and hang-up paths return the UI to idle,
     * which triggers the full reset, and then post an event asking the camera activity to close.
     */
    override fun onClick(v: View) {
        Logger.debugLog("" + trtcState)
        val id = v.id
        if (id == R.id.videocall_bottom_camera_iv) {
            toggleCamera()
        } else if (id == R.id.trtc_videocall_rejecct_ll) {
            mCalling!!.reject()
            showState(TrtcState.TRTC_STATE_IDEL)
            postCloseCamera()
        } else if (id == R.id.trtc_videocall_end_ll) {
            // On the caller's end button, posts a no-response event carrying the first invited
            // user ID parsed as an integer. Any failure, such as an empty list or a non-numeric
            // ID, is swallowed so the hangup below still runs.
            if (callBean != null) {
                try {
                    Logger.debug(callBean!!.mUserIDs.toString() + " " + callBean)
                    EventBus.getDefault().post(
                        TRTCCallNoRespEvent(
                            Integer.valueOf(callBean!!.mUserIDs[0])
                        )
                    )
                } catch (e: Exception) {
                }
            }
            mCalling!!.hangup()
            showState(TrtcState.TRTC_STATE_IDEL)
            postCloseCamera()
        } else if (id == R.id.trtc_videocall_floatend_ll) {
            mCalling!!.hangup()
            Analytics.endVoipCallingEvent()
            showState(TrtcState.TRTC_STATE_IDEL)
            postCloseCamera()
        } else if (id == R.id.trtc_videocall_accept_ll) {
            // Accept switches the UI to video and enters the room. enterRoom ignores its argument
            // and joins only because callBean is still set here.
            mCalling!!.accept()
            Analytics.startVoipCallingEvent()
            showState(TrtcState.TRTC_STATE_VIDEO)
            enterRoom(true)
        } else if (id == R.id.videocall_bottom_switch_camera_iv) {
            switchCamera()
        } else if (id == R.id.trtc_remote_view_sl) {
            swapVideoViews()
        } else if (id == R.id.local_preview_fl) {
            Logger.debugLog("" + trtcState)
            // The local preview toggles the floating end button only while a call is active.
            // Tapping while it is hidden shows it and posts a hide 3500 ms later; tapping while it
            // is visible sets it to GONE at once.
            if (arrayOf(
                    TrtcState.TRTC_STATE_VIDEO,
                    TrtcState.TRTC_STATE_AUDIO
                ).contains(trtcState)
            ) {
                val floatEndLayout = this.findView(R.id.trtc_videocall_floatend_ll)
                val visibility = if (floatEndLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                if (visibility == View.VISIBLE) {
                    mainHandler.postDelayed({ floatEndLayout.visibility = View.GONE }, 3500)
                }
                floatEndLayout.visibility = visibility
            }
        }
    }

    /**
     * Closing is signalled through EventBus instead of calling an activity directly.
     */
    private fun postCloseCamera() {
        EventBus.getDefault().post(ActionTypeEvent(ActionTypeEvent.ActionType.TYPE_CLOSE_CAMERA_ACTIVITY))
    }

    /**
     * Built from the logged-in TUILogin user; the caller branch of handleCallInfo requires it to
     * be non-null.
     */
    private var selfModel: UserModel? = null
    /**
     * A non-null bean builds the self model and lets handleCallInfo pick the caller or callee UI.
     * A null bean drives showState to idle, which also resets all call state.
     */
    fun setCallBean(callBean: TRTCCallBean?) {
        Logger.debugLog("showState showTRTCCall=" + callBean)
        this.callBean = callBean
        if (callBean != null) {
            val model = UserModel()
            model.userId = TUILogin.getUserId()
            model.userName = TUILogin.getLoginUser()
            model.userAvatar = TUILogin.getFaceUrl()
            selfModel = model
            //设置参数
            handleCallInfo()
        }
        if (callBean == null) {
            showState(TrtcState.TRTC_STATE_IDEL)
        }
    }

    /**
     * Called when the remote user joins. It forces the front camera, marks the status accepted,
     * shows the call controls and registers the user. It then starts rendering the remote stream
     * into remoteVideoView and swaps the two containers' children.
     */
    fun onUserAccepted(userId: String) {
        ensureFrontCamera()
        Status.mCallStatus = Status.CALL_STATUS.ACCEPT
        showState(TrtcState.TRTC_STATE_VIDEO)
        val model = UserModel()
        model.userId = userId
        userModelMap[userId] = model
        ViewUtils.show(remoteVideoView)
        ViewUtils.show(findView(R.id.trtc_remote_view_sl))
        mCalling!!.startRemoteView(userId, remoteVideoView)
        swapVideoViews()
        val remoteViewFrame = findView(R.id.trtc_remote_view_sl)
        val remoteFrameParams = remoteViewFrame.layoutParams as FrameLayout.LayoutParams
        // The drag handler moves the floating frame by editing these two margins, so zeroing them
        // puts the frame back at its default corner.
        remoteFrameParams.rightMargin = 0
        remoteFrameParams.topMargin = 0
        findView(R.id.trtc_remote_view_sl).layoutParams = remoteFrameParams
        // The remote big stream is drawn in fill mode with a 270-degree rotation, which suits the
        // landscape encoder settings in startLocalPreview.
        val params = TRTCCloudDef.TRTCRenderParams()
        params.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL
        params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_270
        mTRTCCloud!!.setRemoteRenderParams(
            userId,
            TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
            params
        )
        Analytics.startVoipCallingEvent()
    }

    /**
     * Takes the first child of each container, removes both, and re-adds them crosswise. The view
     * moved into the small container is stretched to MATCH_PARENT. Each container must hold a
     * child at index 0.
     */
    private fun swapVideoViews() {
        //如果只是两人通话， 点击画面交换到最底层。
        val bigVideoViewContainer = findView(R.id.big_videoview_container) as FrameLayout
        val smallVideoViewContainer = findView(R.id.fl_video_content) as FrameLayout
        val bigChild = bigVideoViewContainer.getChildAt(0)
        val smallChild = smallVideoViewContainer.getChildAt(0)
        bigVideoViewContainer.removeView(bigChild)
        smallVideoViewContainer.removeView(smallChild)
        bigVideoViewContainer.addView(smallChild)
        smallVideoViewContainer.addView(bigChild)
        val bigChildParams = bigChild.layoutParams as FrameLayout.LayoutParams
        bigChildParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        bigChildParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        bigChild.layoutParams = bigChildParams
        smallVideoViewContainer.requestLayout()
        isViewsSwapped = !isViewsSwapped
    }

    /**
     * Sends touches on the remote frame through a gesture detector. A single tap becomes
     * performClick, which reaches onClick and swaps the views. onDown returns true so that the
     * detector keeps receiving the scroll events that drag the frame.
     */
    private fun setupDragListener(floatingWindow: ShadowLayout) {
        val gestureDetector = GestureDetector(
            context!!,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    Logger.logCallerLocation()
                    floatingWindow.performClick()
                    return false
                }

                override fun onDown(e: MotionEvent): Boolean {
                    Logger.logCallerLocation()
                    return true
                }

                // 拖动小窗口，限制在 720x1280 范围内
                override fun onScroll(
                    e1: MotionEvent,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    Logger.logCallerLocation()
                    if (floatingWindow.layoutParams is FrameLayout.LayoutParams) {
                        Logger.logCallerLocation()
                        val params = floatingWindow.layoutParams as FrameLayout.LayoutParams
                        // Offsets are measured from the down event e1 to the current event e2.
                        // Moving left grows the right margin, and moving down grows the top
                        // margin. Example: rightMargin 40 with a down at x=300 and the finger now
                        // at x=260 gives 40+40=80; topMargin 100 with y going from 200 to 230
                        // gives 130.
                        val newRight = (params.rightMargin + (e1.x - e2.x)).toInt()
                        val newTop = (params.topMargin + (e2.y - e1.y)).toInt()
                        // The move is applied only when both margins stay in range; otherwise the
                        // whole step is dropped. Example: a frame 200 wide may take a right margin
                        // from 0 to 520.
                        if (newRight >= 0 && newRight <= 720 - floatingWindow.width
                            && newTop >= 0 && newTop <= 1280 - floatingWindow.height
                        ) {
                            Logger.logCallerLocation()
                            params.rightMargin = newRight
                            params.topMargin = newTop
                            floatingWindow.layoutParams = params
                        }
                    }
                    return true
                }
            }
        )
        // The listener returns the detector's result, so the events it handles are consumed.
        findView(R.id.trtc_remote_view_sl).setOnTouchListener { v, event ->
            Logger.debugLog("onTouchEvent trtc_remote_view")
            gestureDetector.onTouchEvent(event)
        }
    }

    /**
     * Make sure the front camera is in use.
     */
    private fun ensureFrontCamera() {
        // Switches only when the back camera is active, because switchCamera always flips to the
        // opposite side.
        if (!mTXDeviceManager!!.isFrontCamera) {
            switchCamera()
        }
    }

    /**
     * 切换前后置
     */protected fun switchCamera() {
        // Reads the current facing and asks the device manager for the other one.
        val isFrontCamera = mTXDeviceManager!!.isFrontCamera
        val useFrontCamera = !isFrontCamera
        mTXDeviceManager!!.switchCamera(useFrontCamera)
        val tip = if (useFrontCamera) "" else ""
        Logger.debug("$tip")
    }

    /**
     * The callee path records the sponsor and each participant. The caller path records each
     * invited user and starts fetching their profile. Both paths key models by user ID in
     * userModelMap, so a duplicate ID overwrites the map entry while the list keeps both.
     */
    private fun handleCallInfo() {
        val bean = callBean
        if (bean != null) {
            if (bean.mRole === TUICalling.Role.CALLED) {
                if (!TextUtils.isEmpty(bean.mSponsorID)) {
                    sponsorModel = UserModel()
                    sponsorModel!!.userId = bean.mSponsorID
                    fetchUserInfo(sponsorModel)
                }
                // The callee path skips the loop when the bean carries no user ID list.
                if (bean.mUserIDs != null) {
                    for (userId in bean.mUserIDs) {
                        val model = UserModel()
                        model.userId = userId
                        participantUsers.add(model)
                        userModelMap[model.userId] = model
                    }
                }
                showState(TrtcState.TRTC_STATE_CALLEE)
            } else {
                if (selfModel != null) {
                    for (userId in bean.mUserIDs) {
                        val model = UserModel()
                        model.userId = userId
                        fetchUserInfo(model)
                        invitedUsers.add(model)
                        userModelMap[model.userId] = model
                    }
                }
                showState(TrtcState.TRTC_STATE_CALLER)
            }
            Logger.debug("397 avatar: " + bean.mV10UserIconUrl)
        }
    }

    /**
     * Lists and map are emptied together in resetCallState and hold the same model objects.
     */
    private val invitedUsers: MutableList<UserModel> = ArrayList()
    private val userModelMap: MutableMap<String, UserModel> = HashMap()
    private val participantUsers: MutableList<UserModel> = ArrayList()
    /**
     * Asynchronous lookup that writes name and avatar into the passed model in place, so the list
     * and map entries sharing that object see the update. On failure the model keeps only its ID.
     */
    private fun fetchUserInfo(model: UserModel?) {
        if (model == null) {
            return
        }
        CallingInfoManager.getInstance().getUserInfoByUserId(
            model.userId,
            object : CallingInfoManager.UserCallback {
                override fun onSuccess(userModel: UserModel) {
                    model.userName = userModel.userName
                    model.userAvatar = userModel.userAvatar
                }

                override fun onFailed(code: Int, msg: String) {}
            })
    }

    /**
     * Order matters here. callBean is cleared before startLocalPreview so that enterRoom takes the
     * preview-only path. The swap is undone first so the preview starts in the original layout.
     */
    private fun resetCallState() {
        callBean = null
        participantUsers.clear()
        invitedUsers.clear()
        userModelMap.clear()
        Status.mCallStatus = Status.CALL_STATUS.NONE
        stopWorker()
        ViewUtils.hide(
            findView(R.id.trtc_remote_view_sl)
        )
        if (isViewsSwapped) {
            swapVideoViews()
        }
        startLocalPreview()
        Status.mBeginTime = 0
    }

    /**
     * Acts only when a hide task is set: it removes the task and quits the worker thread. The tick
     * counter is reset in every case.
     */
    private fun stopWorker() {
        if (hideEndButtonTask != null) {
            workerHandler!!.removeCallbacks(hideEndButtonTask!!)
            hideEndButtonTask = null
            workerThread!!.quit()
        }
        timerTick = 0
    }

    /**
     * Time of the last low-quality toast for each side, used to throttle repeats.
     */
    private var selfLowQualityTime: Long = 0
    private var otherLowQualityTime: Long = 0
    /**
     * The minimum gap, in milliseconds, between two toasts for the same side.
     */
    private val QUALITY_INTERVAL = 5000

    /**
     * Network quality
     */
    protected fun onNetworkQuality(
        quality: TRTCCloudDef.TRTCQuality?,
        remoteQuality: List<TRTCCloudDef.TRTCQuality>
    ) {
        // A poor local network takes priority and returns early. Otherwise only the first remote
        // quality entry is checked, and an empty list shows nothing.
        val isPoorSelf = isPoorQuality(quality)
        if (isPoorSelf) {
            notifyLowQuality(true)
            return
        }
        if (!remoteQuality.isEmpty()) {
            val isPoorRemote = isPoorQuality(remoteQuality[0])
            if (isPoorRemote) {
                notifyLowQuality(false)
            }
        }
    }

    /**
     * Levels 5 and 6 count as poor; any other level, or a null quality, does not.
     */
    private fun isPoorQuality(quality: TRTCCloudDef.TRTCQuality?): Boolean {
        if (quality == null) {
            return false
        }
        val level = quality.quality
        return level == 5 || level == 6
    }

    /**
     * Throttles each side separately. Example: a toast at t=10000 blocks one at 14000, because
     * 4000 is not greater than 5000; the next toast can appear at 15001.
     */
    private fun notifyLowQuality(isSelf: Boolean) {
        val currentTime = System.currentTimeMillis()
        if (isSelf) {
            if (currentTime - selfLowQualityTime > QUALITY_INTERVAL) {
                showToast(com.tencent.liteav.trtccalling.R.string.trtccalling_self_network_low_quality)
                selfLowQualityTime = currentTime
            }
        } else {
            if (currentTime - otherLowQualityTime > QUALITY_INTERVAL) {
                showToast(com.tencent.liteav.trtccalling.R.string.trtccalling_other_party_network_low_quality)
                otherLowQualityTime = currentTime
            }
        }
    }

    /**
     * Uses the host activity's own toast when the context is a CommonActivity, and a plain short
     * Toast otherwise.
     */
    private fun showToast(resId: Int) {
        if (context is CommonActivity) {
            (context as CommonActivity).showToast(context!!.resources.getString(resId))
        } else {
            Toast.makeText(context, context!!.resources.getString(resId), Toast.LENGTH_SHORT).show()
        }
    }

    /*显示不同阶段的界面*/
    private fun showState(state: TrtcState) {
        // First hides every state layout and clears the panel's clickability and background, then
        // shows only what the new state needs. Each call therefore starts from the same blank
        // base.
        trtcState = state
        Logger.debugLog("showState trtcState: $state")
        ViewUtils.hide(waitingLayout, rejectLayout, acceptLayout, endLayout, bottomLayout)
        callLayout!!.isClickable = false
        try {
            callLayout!!.setBackgroundColor(getColorCompat(R.color.transparent))
        } catch (e: Exception) {
        }
        // The else branch covers idle and any state not named above.
        when (state) {
            TrtcState.TRTC_STATE_CALLER -> {
                //主叫状态的UI
                ViewUtils.show(waitingLayout, endLayout)
                callLayout!!.isClickable = true
                try {
                    callLayout!!.setBackgroundColor(getColorCompat(R.color.camera_float_view_bg))
                } catch (e: Exception) {
                }
                sponsorVideoTag!!.setText("等待对方接通...")
                sponsorNameText!!.setText(callBean?.mV10UserName ?: "")
                Logger.debug("604 avatar: " + callBean?.mV10UserIconUrl)
                Glide.with(context!!)
                    .load(if (callBean != null) callBean!!.mV10UserIconUrl else null)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transform(CircleCrop())
                    .into(sponsorAvatar!!)
            }
            TrtcState.TRTC_STATE_CALLEE -> {
                //被叫状态的UI
                ViewUtils.show(waitingLayout, rejectLayout, acceptLayout)
                callLayout!!.isClickable = true
                try {
                    callLayout!!.setBackgroundColor(getColorCompat(R.color.camera_float_view_bg))
                } catch (e: Exception) {
                }
                sponsorVideoTag!!.setText("")
                sponsorNameText!!.setText(callBean?.mV10UserName ?: "")
                Logger.debug("621 avatar: " + callBean?.mV10UserIconUrl)
                Glide.with(context!!)
                    .load(if (callBean != null) callBean!!.mV10UserIconUrl else null)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transform(CircleCrop())
                    .into(sponsorAvatar!!)
            }
            TrtcState.TRTC_STATE_AUDIO, TrtcState.TRTC_STATE_VIDEO -> {
                //视频通话的UI (接通后)
                ViewUtils.hide(waitingLayout)
                ViewUtils.show(bottomLayout, findView(R.id.trtc_videocall_floatend_ll))
                // The floating end button appears on entering a call and is hidden after 3500 ms.
                mainHandler.postDelayed(
                    { findView(R.id.trtc_videocall_floatend_ll).setVisibility(View.GONE) },
                    3500
                )
            }
            else -> {
                // Idle hides the panel and the floating button, then runs the full reset,
                // including restarting the local preview.
                ViewUtils.hide(callLayout, findView(R.id.trtc_videocall_floatend_ll))
                resetCallState()
            }
        }
    }

    /**
     * API 23 and later take a theme argument, which is passed as null; older versions use the
     * single-argument overload.
     */
    private fun getColorCompat(resourceId: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context!!.resources.getColor(resourceId, null)
        } else {
            context!!.resources.getColor(resourceId)
        }
    }

    /**
     * Idle is the state reached through showState's else branch.
     */
    fun isIdle(): Boolean {
        return trtcState === TrtcState.TRTC_STATE_IDEL
    }

    /**
     * Removes the user from the map and the invited list and remembers the removed model. It then
     * resets the whole call state even when the ID was not found.
     */
    fun removeUser(userId: String): UserModel? {
        val remove: UserModel? = userModelMap.remove(userId)
        if (remove != null) {
            invitedUsers.remove(remove)
            removedModel = remove
        }
        resetCallState()
        return remove
    }

    private var hideEndButtonTask: Runnable? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var timerTick = 0
    /**
     * Calls both reject and hangup, so it ends the call whatever role was held, then releases the
     * camera. It does not change trtcState or the visible layout.
     */
    fun rejectAndHangup() {
        mCalling!!.reject()
        mCalling!!.hangup()
        callBean = null
        CameraManager.release()
    }

    private var cameraOn = true
    /**
     * cameraOn is read before it is flipped. When true, the big stream is muted and the preview
     * stopped; when false, the stream is unmuted and the preview restarts through
     * startLocalPreview, which also runs enterRoom.
     */
    private fun toggleCamera(): Boolean {
        mTRTCCloud!!.muteLocalVideo(
            TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
            cameraOn
        )
        if (cameraOn) {
            mTRTCCloud!!.stopLocalPreview()
        } else {
            startLocalPreview()
        }
        cameraOn = !cameraOn
        (findView(R.id.videocall_bottom_camera_onoff_tv) as LandscapeTextView).setText(if (cameraOn) "" else "")
        return cameraOn
    }

    /**
     * Wraps a 2D GL texture and its EGL context into a TRTC frame and sends it as custom video on
     * the big stream.
     */
    private val mFrameCallback =
        CameraCapture.FrameCallback { eglContext, textureId, width, height ->
            val frame = TRTCCloudDef.TRTCVideoFrame()
            frame.texture = TRTCCloudDef.TRTCTexture()
            frame.texture.textureId = textureId
            frame.texture.eglContext14 = eglContext
            frame.width = width
            frame.height = height
            frame.pixelFormat = TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D
            frame.bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE
            mTRTCCloud!!.sendCustomVideoData(
                TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
                frame
            )
        }
    /**
     * Int.MAX_VALUE marks the preview-only mode, so the preview setup runs once until a real call
     * changes the room ID.
     */
    private var roomId = 0
    private var enabled = true
    private fun enterRoom(isEnableCamera: Boolean) {
        Logger.logCallerLocation()
        // Without a call the SDK leaves any room, mutes the microphone and disables auto-focus,
        // keeping only a local preview.
        if (callBean == null) {
            Logger.logCallerLocation()
            mTRTCCloud!!.exitRoom()
            if (roomId != Int.MAX_VALUE) {
                roomId = Int.MAX_VALUE
                Logger.debugLog("预览不进房间 roomId = $roomId")
                mTRTCCloud!!.muteLocalAudio(true)
                mTXDeviceManager!!.enableCameraAutoFocus(false)
                // After 300 ms, tap-to-focus is installed and focus is set to the centre, read
                // from the view's size at that moment. Example: a 1280x720 view gives a focus
                // point of (640, 360).
                mainHandler.postDelayed({
                    // Every ACTION_DOWN becomes a click routed to onClick's local-preview branch,
                    // and returning true consumes all touches on the frame.
                    findView(R.id.local_preview_fl).setOnTouchListener { view, event ->
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            view.performClick()
                        }
                        true
                    }
                    mainVideoView!!.setTouchToFocusEnabled(true) { x, y, w, h ->
                        Logger.error("localPreviewEnterRoom:  camera Focus $x $y $w $h  $callBean")
                        mTXDeviceManager!!.setCameraFocusPosition(x, y)
                    }
                    mTXDeviceManager!!.setCameraFocusPosition(
                        mainVideoView!!.width / 2,
                        mainVideoView!!.height / 2
                    )
                }, 300)
            }
            return
        }
        // Joins as anchor in the video-call scene, using the room ID held by the calling object
        // and the stored user's signature. It also unmutes audio and re-enables auto-focus.
        // Because roomId no longer equals Int.MAX_VALUE, the next preview-only entry repeats its
        // setup.
        val model = UserModelManager.getInstance().getUserModel()
        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = SDK_APP_ID
        params.userId = if (TextUtils.isEmpty(model.userId)) "" else model.userId
        Logger.debugLog("" + params.userId)
        Logger.logCallerLocation()
        roomId = mCalling!!.mCurRoomID
        params.roomId = roomId
        params.userSig = model.userSig
        Logger.debugLog(
            "" + model.userId + "  roomId:"
                    + mCalling!!.mCurRoomID
        )
        params.role = TRTCCloudDef.TRTCRoleAnchor
        mTRTCCloud!!.muteLocalAudio(false)
        mTRTCCloud!!.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
        mTXDeviceManager!!.enableCameraAutoFocus(true)
    }

    /**
     * Applies beauty and landscape encoder settings and detaches any listener from the shared
     * TRTCCloud. It then lets enterRoom choose between preview-only and joining the room, and
     * finally starts the preview on whichever camera is currently active.
     */
    private fun startLocalPreview() {
        val params = TRTCCloudDef.TRTCVideoEncParam()
        val txBeautyManager = mTRTCCloud!!.beautyManager
        txBeautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNature)
        txBeautyManager.setBeautyLevel(6f)
        params.videoResolution = 110
        params.videoFps = 25
        params.videoBitrate = 850
        params.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE
        params.enableAdjustRes = true
        mTRTCCloud!!.setVideoEncoderParam(params)
        mTRTCCloud!!.setListener(null)
        enterRoom(callBean != null)
        val isFrontCamera = mTXDeviceManager!!.isFrontCamera
        mTRTCCloud!!.startLocalPreview(isFrontCamera, mainVideoView)
    }

    companion object {
        // TRTC 应用的 SDKAppID
        private const val SDK_APP_ID = 0
    }
}
