/*
 * Wraps TRTC's shared instance for one call room. enterRoom must run first: it records the local
 * account, registers RoomEvents and joins with the microphone on. startLocalPreview and
 * setCameraOn rely on that account to attach and later find the local view. Each remote account
 * gets a new view showing its big stream. RoomEvents turns TRTC's member and video callbacks into
 * roomListener and RtcRemoteCallback calls, and exitRoom undoes enterRoom once.
 */
package com.galmenix.android.sdk.video.chat;

import android.content.Context;
import android.widget.FrameLayout;

import com.galmenix.android.sdk.module.video.viewModel.VideoViewModel;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * The consultation over TRTC: one room per order, the user's camera and microphone, and a big
 * stream per remote member.
 */
public class RtcVideoModel extends VideoViewModel {
    /** The call mode reported for TRTC calls. */
    public static final int MODE_RTC = 1;

    private final Context context;
    private final TRTCCloud trtc;
    private RtcRemoteCallback callback;
    private String localAccount;
    private boolean inRoom;
    private boolean frontCamera = true;

    public RtcVideoModel(Context context) {
        this.context = context;
        // sharedInstance returns the SDK's single instance, so every RtcVideoModel,
        // MultiVideoModel included, drives the same TRTC object.
        trtc = TRTCCloud.sharedInstance(context.getApplicationContext());
    }

    public void setCallback(RtcRemoteCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCallMode() {
        return MODE_RTC;
    }

    @Override
    public void enterRoom(int sdkAppId, String account, String userSig, int roomId) {
        localAccount = account;
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = sdkAppId;
        params.userId = account;
        params.userSig = userSig;
        params.roomId = roomId;
        // The listener is set before joining, so member events raised while entering reach
        // RoomEvents. On the shared instance it also replaces any listener set earlier.
        trtc.setListener(new RoomEvents());
        trtc.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        trtc.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
        inRoom = true;
    }

    @Override
    public void startLocalPreview(FrameLayout parent) {
        TXCloudVideoView view = new TXCloudVideoView(context);
        // The local view is attached under localAccount, the same key setCameraOn later looks it
        // up by; the true argument asks for the front camera.
        attach(localAccount, view, parent);
        trtc.startLocalPreview(true, view);
    }

    @Override
    public void setCameraOn(boolean on) {
        if (on) {
            // Turning the camera back on reuses the view attached by startLocalPreview; if none
            // was attached, nothing happens.
            TXCloudVideoView view = (TXCloudVideoView) getVideoViews().findView(localAccount);
            if (view != null) trtc.startLocalPreview(true, view);
        } else {
            trtc.stopLocalPreview();
        }
    }

    @Override
    public void switchCamera() {
        // frontCamera starts true, so the first switch asks for the rear camera (false) and the
        // next switch asks for the front camera again.
        frontCamera = !frontCamera;
        trtc.getDeviceManager().switchCamera(frontCamera);
    }

    @Override
    public void startRemoteView(String account, FrameLayout parent) {
        TXCloudVideoView view = new TXCloudVideoView(context);
        // Every call creates a new view, attached under the remote account, for that user's big
        // stream.
        attach(account, view, parent);
        trtc.startRemoteView(account, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }

    @Override
    public void stopRemoteView(String account) {
        trtc.stopRemoteView(account, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        detach(account);
    }

    @Override
    public void snapshot(SnapshotListener listener) {
        // Takes the snapshot with a null user id from the big stream type, and TRTC's bitmap
        // callback goes straight to the listener's onSnapshot.
        trtc.snapshotVideo(null, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, listener::onSnapshot);
    }

    @Override
    public void exitRoom() {
        // inRoom makes a second call, or a call before enterRoom, return at once. The listener is
        // cleared last, and after that no room events reach this model.
        if (!inRoom) return;
        inRoom = false;
        trtc.stopLocalPreview();
        trtc.stopLocalAudio();
        trtc.exitRoom();
        trtc.setListener(null);
    }

    private class RoomEvents extends TRTCCloudListener {
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            if (roomListener != null) roomListener.onMemberJoin(userId);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            if (roomListener != null) roomListener.onMemberLeave(userId);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // Fires for any remote user, and the callback is not told which user it was.
            if (callback != null) callback.onRemoteLoaded(available);
        }
    }
}
