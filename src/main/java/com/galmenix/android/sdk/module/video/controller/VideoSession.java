/*
 * The screen wires a session with setCallView, then setCallConfig (which must supply a
 * VideoViewModel), then bindVideoViews, and restores state before startCall. callStatus moves from
 * CALLING to IN_CHAT when the order's doctor joins the room. While ringing, statusCheck polls the
 * server every two seconds and ends the call once the order reports HANGUP. Every end this class
 * detects goes to callView.onHangUp, and hangUp() does its work once, guarded by ended. The
 * main-thread handler carries all timed work and is emptied on hang-up and release.
 */
package com.galmenix.android.sdk.module.video.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.galmenix.android.sdk.base.AppConfig;
import com.galmenix.android.sdk.model.HHCallInfo;
import com.galmenix.android.sdk.module.call.CallManager;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;
import com.galmenix.android.sdk.module.home.data.CheckRoomInDc;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;
import com.galmenix.android.sdk.module.video.config.HHCallConfig;
import com.galmenix.android.sdk.module.video.controller.callback.VideoCallView;
import com.galmenix.android.sdk.module.video.data.RoomMembersUpdate;
import com.galmenix.android.sdk.module.video.ui.chat.ChatViewSet;
import com.galmenix.android.sdk.module.video.viewModel.VideoViewModel;
import com.galmenix.android.sdk.module.video.widget.chat.VideoContainerView;
import com.galmenix.android.sdk.video.floating.FloatingViewService;

/**
 * A 1:1 consultation: it rings the order's doctor in the call room, shows the chat once the
 * doctor joins, and ends the call when either side hangs up or the doctor refuses.
 */
public class VideoSession implements VideoViewModel.RoomListener, CallInfo.Listener, ChatViewSet.Actions {
    /** Ringing; 4 is talking. */
    private static final int CALLING = 1;
    private static final int IN_CHAT = 4;
    /** How often the order's status is asked while the doctor has not answered. */
    private static final long STATUS_INTERVAL = 2000;

    public boolean cameraClosed;
    public boolean waitMode;
    /**
     * 0 until set, 1 while ringing and 4 once the doctor joins; it is saved and restored with the
     * screen.
     */
    public int callStatus;

    private final Activity activity;
    private final CallInfo callInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoCallView callView;
    private VideoViewModel model;
    private ChatViewSet chatViews;
    private FrameLayout localFrame;
    private FrameLayout remoteParent;
    /**
     * Set by the screen; room member events are ignored while it is false.
     */
    private boolean active;
    /**
     * While a record screen is open, pausing does not start the floating window.
     */
    private boolean recordOpen;
    /**
     * Set once by hangUp; it stops pending poll replies and makes any later hang-up return early.
     */
    private boolean ended;
    /**
     * True only after onPause started the floating service, so stopFloating stops it at most once
     * per start.
     */
    private boolean floating;

    public VideoSession(Activity activity) {
        this.activity = activity;
        callInfo = new CallInfo(activity, this);
        // The camera starts from the config default, and restoreState overwrites it.
        cameraClosed = com.galmenix.android.sdk.config.AppConfig.cameraOffByDefault;
    }

    public void setCallView(VideoCallView view) {
        callView = view;
    }

    public void setCallConfig(HHCallConfig config) {
        // The cast means only a VideoViewModel can be passed; any other HHCallConfig throws
        // ClassCastException here.
        model = (VideoViewModel) config;
        model.setRoomListener(this);
    }

    public String getOrderId() {
        return callInfo.getOrderId();
    }

    public boolean isAudioOnly() {
        return callInfo.getOrder().audio;
    }

    public boolean isIncoming() {
        return callInfo.getOrder().incoming;
    }

    /**
     * Audio calls have no local preview.
     */
    public boolean isLocalPreviewHidden() {
        return isAudioOnly();
    }

    /** True while the camera is off. */
    public boolean isCameraClosed() {
        return cameraClosed;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public HHDoctorInfo getDoctor() {
        return callInfo.getDoctor();
    }

    public ChatViewSet getChatViews() {
        // Created lazily with the current model, so setCallConfig should come first.
        if (chatViews == null) chatViews = new ChatViewSet(activity, model, this);
        return chatViews;
    }

    public void initData(Bundle data) {
        // A missing bundle leaves the current status and wait flag unchanged.
        if (data == null) return;
        callStatus = data.getInt("callStatus");
        waitMode = data.getBoolean("waitMode");
    }

    public void saveState(Bundle out) {
        // The nested bundle uses the same keys that CallInfo.load and initData read back;
        // cameraClosed is stored beside it.
        Bundle data = new Bundle();
        data.putSerializable("order", callInfo.getOrder());
        data.putInt("callStatus", callStatus);
        out.putBundle("hh_video_data", data);
        out.putBoolean("cameraClosed", cameraClosed);
    }

    public void restoreState(Bundle saved) {
        // saved must not be null. The nested bundle may be null, and both initData and load
        // tolerate that.
        Bundle data = saved.getBundle("hh_video_data");
        initData(data);
        callInfo.load(data);
        cameraClosed = saved.getBoolean("cameraClosed");
    }

    /** A screen rebuilt while talking is still in the call. */
    public void resumeAfterRestore() {
        // Only CallManager is told again; startCall skips ringing and polling for a status of 4.
        if (callStatus == IN_CHAT) CallManager.getInstance().onAccepted();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void bindVideoViews(FrameLayout local, FrameLayout remote, VideoContainerView container) {
        localFrame = local;
        remoteParent = remote;
    }

    /** Enters the order's room and rings the doctor, unless the call is already talking. */
    public void startCall() {
        HHCallInfo order = callInfo.getOrder();
        // The room is entered even when restoring into a talking call, so media resumes.
        model.enterRoom(order.sdkAppId, order.userId, order.userSig, order.roomId);
        // A preview needs a video call and a local frame from bindVideoViews.
        if (!isAudioOnly() && localFrame != null) {
            model.startLocalPreview(localFrame);
            model.setCameraOn(!cameraClosed);
        }
        // A restored talking call is not rung again. Otherwise the status resets to 1 and the
        // first poll runs two seconds later.
        if (callStatus != IN_CHAT) {
            callStatus = CALLING;
            CallManager.getInstance().onRinging();
            handler.postDelayed(statusCheck, STATUS_INTERVAL);
        }
    }

    /** An incoming call is answered by entering the room where the doctor waits. */
    public void acceptCall() {
        startCall();
    }

    public void cancelCall(String reason) {
        callView.onHangUp();
    }

    public void hangUp() {
        // Returns at once on later calls, for example when a member-leave event and a poll both
        // end the call.
        if (ended) return;
        ended = true;
        // Drops pending status polls before leaving the room.
        handler.removeCallbacksAndMessages(null);
        // Reports 1 if the doctor had joined and 0 if still ringing; the reply is ignored.
        new RoomMembersUpdate(activity).updateHangup(AppConfig.getSdkProductId(), getOrderId(),
                callStatus == IN_CHAT ? 1 : 0, (success, msg) -> { });
        leaveRoom();
        // The flag tells CallManager whether the call was answered.
        CallManager.getInstance().onFinished(getOrderId(), callStatus == IN_CHAT);
    }

    public void leaveRoom() {
        model.exitRoom();
    }

    public void release() {
        // Stops polling and the floating window but does not leave the room; hangUp does that.
        handler.removeCallbacksAndMessages(null);
        stopFloating();
    }

    public void toggleCamera() {
        // The flag and the camera change together, because onResume and saveState read the flag
        // later.
        cameraClosed = !cameraClosed;
        model.setCameraOn(!cameraClosed);
    }

    public void onPermissionDenied() {
        cancelCall("permission");
    }

    /** A photo or record changed the order: ask its status now. */
    public void refreshOrderState() {
        // Removing first keeps a single poll chain instead of two running side by side.
        handler.removeCallbacks(statusCheck);
        handler.post(statusCheck);
    }

    public void setRecordOpen(boolean open) {
        recordOpen = open;
    }

    public void updateRecord(MRecordInfo record) {
        getChatViews().setUploadData(record);
    }

    public void onRtsStart() {
        getChatViews().getControllerView().hideMenu();
    }

    public void onRtsStop() {
        getChatViews().getControllerView().showMenu();
    }

    /** Back in front: the floating window goes and the camera comes back. */
    public void onResume() {
        stopFloating();
        // The camera comes back only if the user had not turned it off.
        if (!cameraClosed) model.setCameraOn(true);
    }

    /**
     * Leaving the screen while talking floats the doctor's video in a small window, when the app
     * may draw over others.
     */
    public void onPause() {
        if (callStatus != IN_CHAT || ended || recordOpen || !Settings.canDrawOverlays(activity)) return;
        FloatingViewService.hostActivity = activity;
        Intent intent = new Intent(activity, FloatingViewService.class);
        intent.putExtra("hh.medic.float.account", callInfo.getDoctorAccount());
        activity.startService(intent);
        // Recorded so onResume and release know to stop the service.
        floating = true;
    }

    private void stopFloating() {
        if (!floating) return;
        floating = false;
        activity.stopService(new Intent(activity, FloatingViewService.class));
    }

    private final Runnable statusCheck = new Runnable() {
        @Override
        public void run() {
            // The same check runs again inside the reply, because the doctor may join or the call
            // may end while the request is out.
            if (ended || callStatus == IN_CHAT) return;
            final CheckRoomInDc dc = new CheckRoomInDc(activity);
            dc.roomCheck(AppConfig.getSdkProductId(), getOrderId(), (success, msg) -> {
                if (ended || callStatus == IN_CHAT) return;
                // Only a successful reply with data whose orderStatus equals HANGUP ends the call.
                // Any other result, including a failed request, schedules another poll in two
                // seconds.
                if (success && dc.mData != null && CheckRoomInDc.HANGUP.equals(dc.mData.orderStatus)) {
                    callView.onHangUp();
                } else {
                    handler.postDelayed(statusCheck, STATUS_INTERVAL);
                }
            });
        }
    };

    @Override
    public void onMemberJoin(String account) {
        // Once talking has started, a second join by the doctor does nothing, so the accept work
        // runs once per call.
        if (!active || callStatus == IN_CHAT || !TextUtils.equals(account, callInfo.getDoctorAccount())) return;
        callStatus = IN_CHAT;
        // Stops polling as soon as talking starts, rather than waiting for the next run to see the
        // new status.
        handler.removeCallbacks(statusCheck);
        CallManager.getInstance().onAccepted();
        callView.onAcceptUi();
        callView.onChatVisibilityChanged(false);
        if (isAudioOnly()) {
            // Audio calls have no remote video to start, so the screen only gets the user-info
            // update.
            callView.onUserInfoLoaded();
        } else {
            model.startRemoteView(account, remoteParent);
        }
    }

    @Override
    public void onMemberLeave(String account) {
        // The doctor leaving ends the call whether it was still ringing or already talking, but
        // only while active.
        if (active && TextUtils.equals(account, callInfo.getDoctorAccount())) callView.onHangUp();
    }

    @Override
    public void onCallCancel() {
        // The calling view's cancel and refuse buttons both arrive here, with an empty reason.
        cancelCall("");
    }

    @Override
    public void onCallAccept() {
        // Accepting on the calling view enters the room, the same path as an outgoing start.
        acceptCall();
    }

    @Override
    public void onHangUpClick() {
        callView.onHangUp();
    }

    @Override
    public void onPhotoTaken(Bitmap bitmap) {
        callView.onPhotoTaken(bitmap);
    }

    @Override
    public void onOpenUploadList() {
        callView.onOpenUploadList();
    }
}
