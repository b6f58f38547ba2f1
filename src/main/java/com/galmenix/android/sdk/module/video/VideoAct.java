/*
 * Base screen for an audio or video call. Subclasses supply the remote-view lookup and the call
 * configuration, while this activity owns the view tree and hands events to a lazily created
 * VideoSession. onCreate builds the views and restores or loads the session data. On the first
 * onStart it binds the video surfaces, checks permissions and starts or accepts the call. The
 * session then drives the screen through the VideoCallView callbacks, switching among the waiting,
 * calling and chat layouts. RecordManager and RtsController live alongside the session and are
 * released on hang-up and in onDestroy.
 */
package com.galmenix.android.sdk.module.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.config.NetEnvironmental;
import com.galmenix.android.sdk.module.call.CallManager;
import com.galmenix.android.sdk.module.call.widget.CallAlerts;
import com.galmenix.android.sdk.module.medicRecord.RecordManager;
import com.galmenix.android.sdk.module.medicRecord.UploadList;
import com.galmenix.android.sdk.module.medicRecord.UploadListAct;
import com.galmenix.android.sdk.module.permission.PermissionUtils;
import com.galmenix.android.sdk.module.remoteConfig.RemoteConfigLoader;
import com.galmenix.android.sdk.module.remoteConfig.RemoteConfigListener;
import com.galmenix.android.sdk.module.rts.RtsController;
import com.galmenix.android.sdk.module.rts.callback.RtsCallback;
import com.galmenix.android.sdk.module.video.config.HHCallConfig;
import com.galmenix.android.sdk.module.video.controller.VideoScheduler;
import com.galmenix.android.sdk.module.video.controller.VideoSession;
import com.galmenix.android.sdk.module.video.controller.callback.VideoCallView;
import com.galmenix.android.sdk.module.video.widget.calling.CallingView;
import com.galmenix.android.sdk.module.video.widget.chat.ChatVideoView;
import com.galmenix.android.sdk.module.video.widget.chat.FrameVideoView;
import com.galmenix.android.sdk.module.video.widget.chat.VideoContainerView;
import com.galmenix.android.sdk.module.video.widget.wait.WaitExpertView;
import com.galmenix.android.sdk.track.CallTracker;
import com.galmenix.android.sdk.uikit.utils.BitmapSaver;
import com.galmenix.android.sdk.uikit.utils.HHStatusBarHelper;
import com.galmenix.android.sdk.uikit.utils.KeyboardUtils;

/**
 * 视频界面
 */
public abstract class VideoAct extends AppCompatActivity implements VideoCallView {

    private CallingView callingView;
    private WaitExpertView waitView;
    private RelativeLayout mainContent;
    private VideoContainerView videoContainer;
    private FrameVideoView cameraView;
    private ChatVideoView chatView;

    private boolean started = false;
    private VideoSession session;
    private RecordManager recordManager;
    private RtsController rtsController;
    private TextView hintView;
    /**
     * Set in onCreate and cleared in onDestroy, so it refers to this screen only while the screen
     * exists.
     */
    public static Activity currentActivity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setScreenOrientation();
        // CallManager is told the call has started before the layout exists. onDestroy pairs this
        // with onCallEnd.
        CallManager.getInstance().onCallStart();
        setContentView(R.layout.activity_hh_avchat_layout);
        initViews();
        initData(savedInstanceState);
        // The order id comes from the session data that initData loads, so tracking has to come
        // after it.
        CallTracker.onCallCreate(getSession().getOrderId());
    }
    //设置屏幕方向
    private void setScreenOrientation(){
        try {
            // SCREEN_ORIENTATION_BEHIND skips the request and leaves the orientation as it is. Any
            // other value is passed straight to setRequestedOrientation.
            if(AppConfig.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_BEHIND)
                setRequestedOrientation(AppConfig.screenOrientation);
        }catch (Exception e){
            f.b("setScreenOrientation error:" + e.getMessage());
        }
    }

    /**
     * Keeps the screen on and lets the call show over a locked device and wake it, so the call is
     * visible without unlocking.
     */
    private void addWindowFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    protected void initViews() {
        addWindowFlags();
        HHStatusBarHelper.translucent(this);
        callingView = findViewById(R.id.call);
        chatView = findViewById(R.id.chat);
        waitView = findViewById(R.id.wait_expert_layout);
        mainContent = findViewById(R.id.main_content);
        cameraView = new FrameVideoView(this);
        videoContainer = findViewById(R.id.hh_layout_video_container);
        // The local camera frame is added at index 0, below any children already in the container.
        // The container is then raised above its sibling views.
        videoContainer.addView(cameraView, 0, KeyboardUtils.createParams(getBaseContext(),true));
        videoContainer.bringToFront();

        // The dev-tips view is shown only when the network environment is the test one.
        if(NetEnvironmental.isTest()){
            findViewById(R.id.dev_tips_incoming).setVisibility(View.VISIBLE);
        }
        hintView = findViewById(R.id.hh_hint);
        initCameraView();
    }

    /**
     *开启摄像头相关的view
     */
    private void initCameraView(){
        try {
            cameraView.setVisibility(View.GONE);
            // The open-camera layout is shown when the camera starts off, either because of the
            // global config or because the session recorded it as closed. Clicking that layout
            // toggles the camera.
            if(cameraView != null && (AppConfig.cameraOffByDefault || getSession().cameraClosed)){
                cameraView.setOpenCameraLayoutVisible(true);
                cameraView.setCloseLayoutClickListener(this::onCloseLayoutClick);
            }
            // The camera tip appears only when the camera starts on and the config asks for the
            // tip.
            if(!AppConfig.cameraOffByDefault && AppConfig.showCameraTip  && cameraView != null){
                cameraView.setCameraTipVisible(true);
            }
        }catch(Exception e){
            f.b("initOpenCameraView error:" + e.getMessage());
        }
    }

    //点击关闭摄像头按钮时
    private void onCloseLayoutClick(View view){
        // The toggle goes through the session, and the view is then reread from session state
        // rather than flipped locally, so the two cannot disagree.
        getSession().toggleCamera();
        refreshCameraState();
    }

    //刷新摄像头状态
    private void refreshCameraState(){
        boolean cameraClosed = getSession().isCameraClosed();
        if(cameraView != null){
            cameraView.setCameraClosed(cameraClosed);
        }
    }

    protected void initData(Bundle savedState) {
        // On recreation the session state comes from the bundle. The session is marked inactive
        // while resumeAfterRestore runs and is made active again below.
        if (savedState != null) {
            getSession().restoreState(savedState);
            getSession().setActive(false);
            session.resumeAfterRestore();
            getRecordManager().restoreState(savedState);
        } else {
            // A fresh launch reads everything from the hh_video_data bundle extra, and both the
            // session and its call info load from that bundle.
            Bundle data = getIntent().getBundleExtra("hh_video_data");
            getSession().initData(data);
            getSession().getCallInfo().load(data);
        }
        if (waitView != null && getSession().waitMode) {
            waitView.loadExpertDetail(getSession().getOrderId());
        }
        getSession().setActive(true);
        // VideoScheduler gets a method reference rather than the view itself, so it reads
        // mainContent when called. onDestroy clears it.
        VideoScheduler.setViewProvider(this::getMainContent);
        if (getSession().isAudioOnly()) {
            closeCameraUi();
        }
        // The RTS controller is built here, before onStart calls notifyRtsReady, which skips
        // starting when the controller is null.
        initRtsController();
        refreshCameraState();
        if(getSession().cameraClosed){//控件改变背景状态
            cameraView.setBgShow(true);
            cameraView.setCameraClosed(true);
        }
        // When callStatus equals 4, the chat layout is shown at once instead of waiting for
        // onAcceptUi.
        if (getSession().callStatus == 4) {
            showChatView();
        }
    }

    private View getMainContent(){
        return mainContent;
    }

    //关闭摄像头UI
    private void closeCameraUi(){
        try{
            cameraView.setOpenCameraLayoutVisible(false);
        }catch(Exception e){
            f.b("closeOpenCameraUI error:" + e.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Session and record state are written here and read back by initData when the activity is
        // recreated. The record manager is saved only if it was ever created.
        getSession().saveState(outState);
        if (recordManager != null) {
            recordManager.saveState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The started flag limits view binding, the permission check and the RTS start to the
        // first onStart. Coming back from the background therefore does not start the call again.
        if (!started) {
            bindCallViews();
            checkPermission();// 请求权限
            notifyRtsReady();
        }
        started = true;
    }

    private void notifyRtsReady() {
        // RTS starts only when CallManager reports it ready. Posting to chatView defers the start
        // to a later main-thread pass.
        if (CallManager.getInstance().isRtsReady() && rtsController != null) {
            chatView.post(new Runnable() {
                @Override
                public void run() {
                    rtsController.start();
                }
            });
        }
    }

    private VideoSession getSession() {
        // The session is created on first use, with this activity as its call view and the
        // subclass's config. Because the first call happens during onCreate, getCallConfig must
        // already work at that point.
        if (session == null) {
            session = new VideoSession(this);
            session.setCallView(this);
            session.setCallConfig(getCallConfig());
        }
        return session;
    }

    private void bindCallViews() {
        callingView.showContent(getSession().getCallInfo());
        // The session receives the local frame, the chat view's remote parent and the container,
        // so it can place the video streams into them.
        getSession().bindVideoViews(cameraView.getVideoFrame(), chatView.getRemoteParent(), videoContainer);
        showWaitView();
        loadRemoteConfig();
    }

    private void loadRemoteConfig() {
        // Once remote config has loaded, the call info is refreshed so the calling screen can show
        // the new values.
        RemoteConfigLoader.load(this, new RemoteConfigListener() {
            @Override
            public void onLoaded() {
                getSession().getCallInfo().refresh();
            }
        });
    }

    private void showWaitView() {
        // Wait mode hides the calling, chat and hint views and shows the expert waiting panel.
        // That panel's cancel button cancels the call with an empty string.
        if (getSession().waitMode && callingView != null
                && waitView != null) {
            KeyboardUtils.adjustView(this,cameraView,true);
            callingView.setVisibility(View.GONE);
            chatView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            waitView.setVisibility(View.VISIBLE);
            // 取消呼叫
            waitView.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSession().cancelCall("");
                }
            });
        }
    }

    private void checkPermission() {
        // If call permissions are already granted, the call flow starts at once. Otherwise a
        // non-cancelable dialog leads to the permission request, and the answer comes back in
        // onRequestPermissionsResult.
        if (PermissionUtils.havePermission(this)) {
            startCallFlow();
        } else {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.hh_permission_tips)
                .setPositiveButton(getString(R.string.hh_permission_alert_setting),
                        (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                PermissionUtils.askForPermissions(VideoAct.this);
                            }
                        )
                .setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 10002 is handled on its own. Any denied result shows a dialog that offers
        // the settings page, and this branch never starts the call flow.
        if (requestCode == 10002) {// sdcard权限
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    CallAlerts.show(this, R.string.hh_permission_sdcard_no_grand,
                            R.string.hh_permission_go_setting,
                            R.string.hh_permission_cancel,
                            new CallAlerts.CallDialogListener() {
                                @Override
                                public void onConfirm() {
                                    PermissionUtils.goPermissionSetting(VideoAct.this);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    return;
                }
            }
            return;// 忽略sd卡权限
        }
        // Any other request code re-checks call permissions. It then starts the call, or shows a
        // dialog that reports the denial to the session before opening settings.
        if (PermissionUtils.havePermission(this)) {// 通话权限
            startCallFlow();
        } else {
            showCallPermissionDialog();
        }
    }

    private void showCallPermissionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.hp_call_permission_tips)
                .setPositiveButton(getString(R.string.hh_permission_alert_setting),
                        (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                getSession().onPermissionDenied();
                                PermissionUtils.goPermissionSetting(VideoAct.this);
                            })
                .setCancelable(false)
                .show();
    }

    private void startCallFlow() {
        // An incoming call is accepted and an outgoing one is started. The local preview
        // visibility is then set from session state.
        if (getSession().isIncoming()) {
            getSession().acceptCall();
        } else {
            getSession().startCall();
        }
        refreshVideoVisibility();
    }

    private void refreshVideoVisibility(){
        if(cameraView == null){
            return;
        }
        // The session decides the preview visibility, but the global hideLocalPreview flag
        // overrides it and hides the frame whenever it is set.
        if(!getSession().isLocalPreviewHidden()){
            cameraView.setVisibility(View.VISIBLE);
        }else {
            cameraView.setVisibility(View.GONE);
        }

        if(AppConfig.hideLocalPreview){
            cameraView.setVisibility(View.GONE);
        }
    }

    /**
     * The empty body means the back key never closes the call screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session leaves the room and is released first. Active is then cleared, CallManager
        // is told the call ended, and the record and RTS helpers are released if they exist.
        if (session != null) {
            session.leaveRoom();
            session.release();
        }
        VideoScheduler.clear();
        getSession().setActive(false);
        CallManager.getInstance().onCallEnd();
        if (recordManager != null) {
            recordManager.release();
        }
        if (rtsController != null) {
            rtsController.release();
        }
        BitmapSaver.release(this);
        currentActivity = null;
    }

    @Override
    public void onHangUp() {
        // Audio-only calls are tracked with mode 0 and other calls with the configured call mode.
        // Tracking happens before the session hangs up.
        CallTracker.onCallHangUp(session.getOrderId(),session.isAudioOnly() ? 0: getCallConfig().getCallMode());
        getSession().hangUp();
        if (recordManager != null) {
            recordManager.release();
        }
        if (rtsController != null) {
            rtsController.release();
        }
        CallTracker.onCallFinish();
        finish();
    }

    @Override
    public void onCallUiUpdate() {
        f.b("onUpdateCallUI");
        // Switches back to the calling layout and redraws it from the current call info. Remote
        // config is then reloaded so its refresh applies again.
        if (callingView != null) {
            callingView.setVisibility(View.VISIBLE);
            chatView.setVisibility(View.GONE);
            callingView.showContent(getSession().getCallInfo());
        }
        refreshVideoVisibility();
        loadRemoteConfig();
    }

    @Override
    public void onAcceptUi() {
        f.b("onUpdateAcceptUI");
        // Acts only when all three panels exist. For audio-only calls the local frame is
        // readjusted before the chat shows, and RTS receives the current order id.
        if (callingView != null && chatView != null
                && waitView != null) {
            if (getSession().isAudioOnly()) {
                if (cameraView != null) {
                    KeyboardUtils.adjustView(this,cameraView,false);
                }
            }
            showChatView();
            rtsController.setOrderId(getSession().getOrderId());
            CallTracker.onCallAccept();
        }
    }

    @Override
    public void onWaitUi() {
        // Unlike showChatView, the hint stays visible here, showing the wait panel's text, while
        // the chat layout takes the large window.
        if (cameraView != null) {
            KeyboardUtils.adjustView(this,cameraView,false);
        }
        if (waitView != null) {
            waitView.setVisibility(View.GONE);
            hintView.setText(waitView.getHintStr());
            hintView.setVisibility(View.VISIBLE);
        }
        callingView.setVisibility(View.GONE);
        chatView.setVisibility(View.VISIBLE);// 更新到大窗口
        chatView.setChatViews(getSession().getChatViews());
        getSession().getChatViews().setUploadData(getRecordManager().getUploadData());
    }

    private void showChatView() {
        if (callingView != null && chatView != null) {
            if (waitView != null) {
                waitView.setVisibility(View.GONE);
                callingView.setVisibility(View.GONE);
                chatView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
                // The chat view uses the session's chat views, which receive the record manager's
                // upload data so uploads appear during the call.
                chatView.setChatViews(getSession().getChatViews());
                getSession().getChatViews().setUploadData(getRecordManager().getUploadData());
            }
        }
    }

    @Override
    public void onChatVisibilityChanged(boolean show) {
        if (chatView != null) {
            chatView.setRemoteLoaded(show);
        }
    }

    @Override
    public void onRequestMediaPermission() {
        // Photos are chosen only when both SD read and SD write permission are held. Otherwise
        // media permissions are requested instead.
        if (PermissionUtils.haveReadSdcard(this) && PermissionUtils.haveWriteSdCard(this)) {
            getRecordManager().choosePhotos();
        } else {
            PermissionUtils.askMediaPermissions(this);
        }
    }

    @Override
    public void onOpenUploadList() {
        Intent intent = new Intent(this, UploadListAct.class);
        // The photo list is wrapped in an UploadList and passed as the images extra.
        intent.putExtra("images", new UploadList(getRecordManager().getUploadData().getPhotos()));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 10006 and 10007 refresh the order state. Every code except 10008 and 10009 also
        // goes to the record manager, so 10006 and 10007 reach both.
        if (requestCode == 10006 || requestCode == 10007) {
            getSession().refreshOrderState();
        }

        if (requestCode != 10009 && requestCode != 10008) {
            getRecordManager().handleResult(requestCode, resultCode, data);
        }
    }


    private RecordManager getRecordManager() {
        // Created on first use. The order id is set on every call, so it always follows the
        // session's current order.
        if (recordManager == null) {
            recordManager = new RecordManager(this);
            recordManager.setOnUpdateListener(this::onRecordUpdated);
            recordManager.setRecordListener(new RecordManager.RecordListener() {
                @Override
                public void onStateChanged(boolean open) {
                    // The record open state is copied into the session.
                    getSession().setRecordOpen(open);
                }
            });
        }
        recordManager.setOrderId(getSession().getOrderId());
        return recordManager;
    }

    private void onRecordUpdated() {
        if (recordManager != null) {
            // Each record update pushes the full upload data into the session.
            getSession().updateRecord(recordManager.getUploadData());
        }
    }

    private void initRtsController() {
        rtsController = new RtsController(this, new RtsCallback() {
            @Override
            public View getContentView() {
                return chatView;
            }

            @Override
            public void onStart() {
                try{
                    getSession().onRtsStart();
                }catch (Exception e){
                    f.b(e.getMessage());
                }
            }

            @Override
            public void onStop() {
                try{
                    session.onRtsStop();
                }catch (Exception e){
                    f.b(e.getMessage());
                }
            }

            @Override
            public View getRemoteView() {
                try{
                    // When no doctor is known yet, the callback returns null.
                    if(getSession().getDoctor() != null){
                        // The doctor's uuid is passed as a string. Failures are logged and give a
                        // null view.
                        return getRemoteViewByUuid(String.valueOf(getSession().getDoctor().login.uuid));
                    }
                }catch (Exception e) {
                    f.b(e.getMessage());
                }
                return null;
            }
        });
        // Enabled and given the order id at creation. onAcceptUi sets the order id again when the
        // call is accepted.
        rtsController.setEnabled(true);
        rtsController.setOrderId(getSession().getOrderId());
    }

    //关闭本地预览视图
    @Override
    public void onClosePreview() {
        try{
            if(cameraView != null){
                cameraView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            f.b("onClosePreview error:" + e.getMessage());
        }

    }

    @Override
    public void onShowRealNameTips(boolean show) {
        try{
            if(chatView != null){
                chatView.setControllerAudioOnly(show);
            }
        }catch (Exception e){
            f.b("showRealNameTips ---->error:" + e.getMessage());
        }
    }

    @Override
    public void onPhotoTaken(final Bitmap bitmap) {
        f.c("takePhoto result - " + bitmap);
        // The bitmap is saved on a new thread. The result is then posted back to the main looper,
        // where the record manager handles it as a successful 10006 result with no intent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name is the current time in milliseconds followed by .jpg.
                getRecordManager().addPhoto(BitmapSaver.save(getApplicationContext(), bitmap, System.currentTimeMillis() + ".jpg"));
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getRecordManager().handleResult(10006, RESULT_OK, null);
                    }
                });
            }
        }).start();
    }

    /**
     * Subclasses return the view for the given uuid. The RTS callback uses it to get the doctor's
     * view.
     */
    public abstract View getRemoteViewByUuid(String uuid);
    public abstract HHCallConfig getCallConfig();

    protected void onResume() {
        // Pause and resume reach the session only while CallManager reports a call in progress.
        // The session is told before the corresponding super call.
        if(CallManager.getInstance().isInCall()){
            getSession().onResume();
        }
        super.onResume();
    }

    protected void onPause() {
        if(CallManager.getInstance().isInCall()){
            getSession().onPause();
        }
        super.onPause();
    }

    @Override
    public void onUserInfoLoaded() {
        // The audio chat shows the doctor's details once the session reports that user info has
        // loaded. onClearChat hides it again.
        chatView.showAudioChat(getSession().getDoctor());
    }

    @Override
    public void onClearChat() {
        chatView.hideAudioChat();
    }

    @Override
    public void onShowWait() {
        showWaitView();
    }
}
