/*
 * Drives the multi-party call through MultiVideoModel and keeps RoomMembers as the record of who
 * is main and who else is in the room. The expected order before startCall is setListener,
 * setCallData, bindVideoViews and setActive(true). startCall needs the local frame, room events
 * are dropped while inactive, and showOverHearer uses the listener. The model's room events arrive
 * in onMemberJoin and onMemberLeave, which move doctors between the big remote view and the
 * over-hearer tile. startCall also starts a heartbeat that runs until endCall or release clears
 * the handler.
 */
package com.galmenix.android.sdk.video.multi.viewModel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.AppConfig;
import com.galmenix.android.sdk.model.HHCallInfo;
import com.galmenix.android.sdk.module.call.CallManager;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;
import com.galmenix.android.sdk.module.video.controller.CallInfo;
import com.galmenix.android.sdk.module.video.data.RoomMembersUpdate;
import com.galmenix.android.sdk.module.video.presenter.VideoPresenter;
import com.galmenix.android.sdk.module.video.ui.chat.ChatViewSet;
import com.galmenix.android.sdk.module.video.viewModel.VideoViewModel;
import com.galmenix.android.sdk.module.video.widget.chat.VideoContainerView;
import com.galmenix.android.sdk.video.multi.data.OrderInfoDC;
import com.galmenix.android.sdk.video.multi.entity.MultiOrderInfo;
import com.galmenix.android.sdk.video.multi.widget.OverHearerView;

/**
 * A multi-party consultation: the main doctor fills the big tile, any other doctor in the room the
 * over-hearer tile. When the main doctor leaves, the next doctor takes the big tile; the call ends
 * when nobody is left. A heartbeat tells the server how many are in the room.
 */
public class MultiVideoPresenter extends VideoPresenter implements VideoViewModel.RoomListener,
        CallInfo.Listener, ChatViewSet.Actions {
    public interface PresenterListener {
        OverHearerView getOverHearer();
    }

    /**
     * Milliseconds between heartbeat reports of the room's member count.
     */
    private static final long HEARTBEAT_INTERVAL = 5000;

    private final Activity activity;
    private final MultiVideoModel model;
    private final CallInfo callInfo;
    private final RoomMembers members = new RoomMembers();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PresenterListener listener;
    private ChatViewSet chatViews;
    private FrameLayout localFrame;
    private FrameLayout remoteParent;
    /**
     * The account shown in the over-hearer tile. It is null while the tile is free, and only then
     * does a doctor get placed there.
     */
    private String overHearerAccount;
    /**
     * Room events are ignored while this is false.
     */
    private boolean active;
    /**
     * Set the first time the main doctor joins, and reported to CallManager when the call ends.
     */
    private boolean talked;
    /**
     * Set by endCall; after that, endCall returns at once and room events are ignored.
     */
    private boolean ended;
    private boolean recordShowing;

    public MultiVideoPresenter(Activity activity, MultiVideoModel model) {
        this.activity = activity;
        this.model = model;
        callInfo = new CallInfo(activity, this);
        // The model reports members joining and leaving to this presenter.
        model.setRoomListener(this);
    }

    public void setListener(PresenterListener listener) {
        this.listener = listener;
    }

    public void setCallData(Bundle data) {
        callInfo.load(data);
        // The called doctor's account becomes the main member before any room event can arrive.
        members.setMainMember(callInfo.getDoctorAccount());
        final OrderInfoDC dc = new OrderInfoDC(activity);
        // The order is fetched asynchronously. Each invited doctor is keyed by login uuid as a
        // string, the form in which showOverHearer looks up room accounts. On failure or with no
        // list, nothing is stored. Otherwise the tile's photo is bound again, since the tile may
        // already be showing.
        dc.getOrderInfo(callInfo.getOrderId(), (success, msg) -> {
            MultiOrderInfo info = dc.mData;
            if (!success || info == null || info.inviteDoctors == null) return;
            for (HHDoctorInfo doctor : info.inviteDoctors) {
                members.mInviteDoctors.put(String.valueOf(doctor.login.uuid), doctor);
            }
            if (listener != null) listener.getOverHearer().bindUserIcon(getOverHearerPhotoUrl());
        });
    }

    public void saveState(Bundle out) {
        // The order is nested under "hh_video_data", which is the bundle restoreState later hands
        // back to callInfo.load.
        Bundle data = new Bundle();
        data.putSerializable("order", callInfo.getOrder());
        out.putBundle("hh_video_data", data);
    }

    public void restoreState(Bundle saved) {
        callInfo.load(saved.getBundle("hh_video_data"));
    }

    /** The doctors seen before the screen was rebuilt are expected again. */
    public void onStateRestored() {
        members.setMainMember(callInfo.getDoctorAccount());
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The photo of the first invited doctor, for the over-hearer tile. */
    public String getOverHearerPhotoUrl() {
        HHDoctorInfo doctor = members.nextDoctor();
        return doctor == null ? null : doctor.photourl;
    }

    public HHDoctorInfo getCallUser() {
        return callInfo.getDoctor();
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public CallInfo getCallingInfo() {
        return callInfo;
    }

    public ChatViewSet getChatViews() {
        // Built on first use, with the same model and this presenter as its Actions.
        if (chatViews == null) chatViews = new ChatViewSet(activity, model, this);
        return chatViews;
    }

    /**
     * Must be bound before startCall, which previews into the local frame, and before the main
     * doctor joins, whose stream goes into the remote frame.
     */
    public void bindVideoViews(FrameLayout local, FrameLayout remote, VideoContainerView container) {
        localFrame = local;
        remoteParent = remote;
    }

    public boolean isIncomingCall() {
        return callInfo.getOrder().incoming;
    }

    public void answerCall() {
        startCall();
    }

    public void startCall() {
        HHCallInfo order = callInfo.getOrder();
        // Joins the order's room with the order's own credentials, then shows the local camera in
        // localFrame.
        model.enterRoom(order.sdkAppId, order.userId, order.userSig, order.roomId);
        model.startLocalPreview(localFrame);
        CallManager.getInstance().onRinging();
        callView.onUpdateCallUi();
        // post runs the first heartbeat at once, and each run schedules the next.
        handler.post(heartbeat);
    }

    public void onPermissionDenied() {
        callView.onCallEnd();
    }

    /**
     * Only asks the call view to end; leaving the room and reporting are done by endCall.
     */
    public void hangUp() {
        callView.onCallEnd();
    }

    /** Leaves the room and tells the server and the caller that the call is over. */
    public void endCall() {
        if (ended) return;
        ended = true;
        // Clearing everything on the handler stops the heartbeat first, so no "calling" report
        // follows the hang-up report.
        handler.removeCallbacksAndMessages(null);
        // The hang-up report carries the member count at this moment, and its result is not used.
        new RoomMembersUpdate(activity).updateHangup(AppConfig.getSdkProductId(), callInfo.getOrderId(),
                members.roomMemberSize(), (success, msg) -> { });
        model.exitRoom();
        // talked tells CallManager whether the main doctor ever joined.
        CallManager.getInstance().onFinished(callInfo.getOrderId(), talked);
    }

    public void closeRts() {
        getChatViews().getControllerView().showMenu();
    }

    public void release() {
        // Stops the heartbeat without leaving the room or reporting anything.
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        // exitRoom returns at once if the room was already left, so after endCall this does
        // nothing.
        model.exitRoom();
    }

    public void onRecordUploaded() {
        getChatViews().getControllerView().showMenu();
    }

    public void setRecordShowing(boolean showing) {
        recordShowing = showing;
    }

    public void updateMedicRecord(MRecordInfo record) {
        getChatViews().setUploadData(record);
    }

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            new RoomMembersUpdate(activity).updateCalling(AppConfig.getSdkProductId(), callInfo.getOrderId(),
                    members.roomMemberSize(), (success, msg) -> { });
            // Reschedules itself until the handler is cleared: one report at start, then one every
            // 5 s (at 0, 5, 10 s and so on).
            handler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    @Override
    public void onMemberJoin(String account) {
        if (!active || ended) return;
        // The main doctor always goes to the big remote view, including on rejoining. Only the
        // first join marks the call as accepted and shows the chat UI.
        if (TextUtils.equals(account, members.getMainMember())) {
            if (!talked) {
                talked = true;
                CallManager.getInstance().onAccepted();
                callView.onShowChatUi();
            }
            model.startRemoteView(account, remoteParent);
            return;
        }
        // Any other doctor is added to the members and appears in the tile only if the tile is
        // free; otherwise the doctor waits among the members until the tile frees.
        members.join(account);
        if (overHearerAccount == null) showOverHearer(account);
    }

    @Override
    public void onMemberLeave(String account) {
        if (!active || ended) return;
        // Every leaver's remote view is stopped first, whichever tile it was in.
        model.stopRemoteView(account);
        if (members.isMainLeave(account)) {
            // The next main candidate takes the big view only if it is still in the room. If it
            // was in the tile, the tile is hidden without a message first, since its stream moves
            // to the big view.
            String next = members.getNextMain();
            if (next != null && members.find(next)) {
                if (next.equals(overHearerAccount)) hideOverHearer(null);
                members.setMainMember(next);
                model.startRemoteView(next, remoteParent);
            }
        } else {
            // A non-main leaver is dropped from the members; if that doctor was in the tile, the
            // tile shows the doctor-left text and frees.
            members.leave(account);
            if (account.equals(overHearerAccount)) hideOverHearer(activity.getString(R.string.hh_multi_doctor_left));
        }
        // The call ends only with no main doctor and no member left. Example: main A leaves while
        // B, the next main, is in the tile. B leaves the tile and becomes main in the big view,
        // and the freed tile then takes the first member still in the room, if there is one.
        if (members.getMainMember() == null && members.isEmpty()) hangUp();
        else if (overHearerAccount == null && !members.isEmpty()) showOverHearer(members.getInRoomList().get(0));
    }

    private void showOverHearer(String account) {
        overHearerAccount = account;
        // The tile's photo is set only for invited doctors known from the order, and the stream
        // renders into the tile's own render parent.
        OverHearerView tile = listener.getOverHearer();
        HHDoctorInfo doctor = members.mInviteDoctors.get(account);
        if (doctor != null) tile.bindUserIcon(doctor.photourl);
        model.startRemoteView(account, tile.getRenderParent());
        tile.show();
    }

    private void hideOverHearer(String text) {
        listener.getOverHearer().hangUp(text);
        // Frees the tile so that showOverHearer can place the next doctor.
        overHearerAccount = null;
    }

    @Override
    public void onCallCancel() {
        hangUp();
    }

    @Override
    public void onCallAccept() {
        // Accepting the call starts it exactly as startCall does.
        answerCall();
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
        callView.onShowRecordList();
    }
}
