/*
 * Hosts a multi-party video call screen and passes its UI events to a lazily created
 * MultiVideoPresenter, which calls back through VideoCallView and PresenterListener. onCreate sets
 * the orientation and layout, tells CallManager a call started and finds the views. It then loads
 * the call from saved state or from the "hh_video_data" intent bundle and sets up the
 * RtsController. The first onStart binds the video views and checks permissions, which leads to
 * answering or placing the call. Photos and medical records go through a lazily built
 * RecordManager, and onCallEnd and onDestroy both release helpers and report the call end to
 * CallManager.
 */
package com.galmenix.android.sdk.video.multi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.b.a.f;
import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.config.NetEnvironmental;
import com.galmenix.android.sdk.lego.R;
import com.galmenix.android.sdk.module.call.CallManager;
import com.galmenix.android.sdk.module.call.widget.CallAlerts;
import com.galmenix.android.sdk.module.medicRecord.RecordManager;
import com.galmenix.android.sdk.module.medicRecord.UploadList;
import com.galmenix.android.sdk.module.medicRecord.UploadListAct;
import com.galmenix.android.sdk.module.permission.PermissionUtils;
import com.galmenix.android.sdk.module.rts.RtsContract;
import com.galmenix.android.sdk.module.rts.RtsController;
import com.galmenix.android.sdk.module.video.presenter.VideoPresenter;
import com.galmenix.android.sdk.module.video.widget.calling.CallingView;
import com.galmenix.android.sdk.module.video.widget.chat.ChatVideoView;
import com.galmenix.android.sdk.module.video.widget.chat.FrameVideoView;
import com.galmenix.android.sdk.module.video.widget.chat.VideoContainerView;
import com.galmenix.android.sdk.uikit.utils.BitmapSaver;
import com.galmenix.android.sdk.uikit.utils.HHStatusBarHelper;
import com.galmenix.android.sdk.uikit.utils.KeyboardUtils;
import com.galmenix.android.sdk.video.multi.viewModel.MultiVideoModel;
import com.galmenix.android.sdk.video.multi.viewModel.MultiVideoPresenter;
import com.galmenix.android.sdk.video.multi.widget.OverHearerView;

public class MultiVideoAct extends AppCompatActivity implements VideoPresenter.VideoCallView, MultiVideoPresenter.PresenterListener {
    private ChatVideoView chatView;
    private FrameVideoView frameVideo;
    private VideoContainerView videoContainer;
    private CallingView callingView;
    private OverHearerView overHearer;
    private RecordManager recordUploader;
    private RtsController rtsController;
    /**
     * Guards the first-onStart work, so coming back from another activity does not bind the views
     * or ask for permissions again.
     */
    private boolean hasStarted;
    private MultiVideoPresenter presenter;
    private MultiVideoModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientation();
        setContentView(R.layout.activity_hh_multi_avchat_layout);
        CallManager.getInstance().onCallStart();
        // initViews must run before initCall, because initCall binds the over-hearer icon and
        // initRts hands chatView to the RTS callback.
        initViews();
        initCall(savedInstanceState);
    }

    private void setScreenOrientation() {
        try {
            // SCREEN_ORIENTATION_BEHIND leaves the orientation as declared; any other value goes
            // straight to setRequestedOrientation. A failure there is only logged, so onCreate
            // continues.
            if (AppConfig.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
                setRequestedOrientation(AppConfig.screenOrientation);
            }
        } catch (Exception error) {
            f.b("setScreenOrientation error:" + error.getMessage());
        }
    }

    private void setWindowFlags() {
        // Lets the call screen appear over the lock screen, wake the display and keep it on while
        // this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    protected void initViews() {
        setWindowFlags();
        HHStatusBarHelper.translucent(this);
        callingView = findViewById(R.id.call);
        chatView = findViewById(R.id.chat);
        overHearer = findViewById(R.id.hh_over_hearer);
        // The frame video view is created in code and inserted at index 0, beneath any children
        // the container already holds. The container is then raised above its siblings.
        frameVideo = new FrameVideoView(this);
        videoContainer = findViewById(com.galmenix.android.sdk.R.id.hh_layout_video_container);
        videoContainer.addView(frameVideo, 0, KeyboardUtils.createParams(getBaseContext(), true));
        videoContainer.bringToFront();
        //如果是测试环境，显示开发提示
        if (NetEnvironmental.isTest()) {
            findViewById(R.id.dev_tips_incoming).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built on first use with the model from getViewModel, so calling it also creates viewModel.
     * This activity receives both the call-view and the listener callbacks.
     */
    public MultiVideoPresenter getPresenter() {
        if (presenter == null) {
            presenter = new MultiVideoPresenter(this, getViewModel());
            presenter.setCallView(this);
            presenter.setListener(this);
        }
        return presenter;
    }

    public MultiVideoModel getViewModel() {
        if (viewModel == null) {
            viewModel = new MultiVideoModel(this);
        }
        return viewModel;
    }

    protected void initCall(Bundle savedInstanceState) {
        // Saved state means the activity is being recreated, so the presenter restores its call
        // instead of reading the intent. The setActive(true) below is undone by setActive(false)
        // in onDestroy.
        if (savedInstanceState != null) {
            getPresenter().restoreState(savedInstanceState);
            getPresenter().onStateRestored();
        } else {
            getPresenter().setCallData(getIntent().getBundleExtra("hh_video_data"));
        }
        getPresenter().setActive(true);
        if (overHearer != null) {
            overHearer.bindUserIcon(getPresenter().getOverHearerPhotoUrl());
        }
        initRts();

    }

    private void initRts() {
        rtsController = new RtsController(this, new RtsContract.RtsCallback() {
            @Override
            public View getChatView() {
                f.c("rts onAlertWindow getChatView");
                return chatView;
            }

            @Override
            public void onRequestHangUp() {
                try {
                    getPresenter().hangUp();
                } catch (Exception error) {
                    f.b(error.getMessage());
                }
            }

            @Override
            public void onRtsClose() {
                try {
                    // Uses the field directly, because initCall has already set it before initRts
                    // runs. Any exception stays inside this callback.
                    presenter.closeRts();
                } catch (Exception error) {
                    f.b(error.getMessage());
                }
            }

            @Override
            public View getRemoteUserView() {
                try {
                    // Returns null when the presenter has no call user or when anything throws.
                    // Otherwise it looks up the view by the user's uuid as a string.
                    if (getPresenter().getCallUser() != null)
                        return getRemoteView(String.valueOf(getPresenter().getCallUser().login.uuid));
                } catch (Exception error) {
                    f.b(error.getMessage());
                }
                return null;
            }
        });
        rtsController.setEnabled(true);
        // Depends on the call info that initCall loaded.
        rtsController.setOrderId(getPresenter().getCallInfo().getOrderId());
    }

    public View getRemoteView(String uuid) {
        // Reads the viewModel field, which is null until getPresenter first runs in initCall.
        return viewModel.getVideoViews().findView(uuid);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initCall restore the call through restoreState when the activity is recreated.
        getPresenter().saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!hasStarted) {
            bindVideoViews();
            checkPermissions();
        }
        hasStarted = true;
    }

    private void bindVideoViews() {
        // Shows the calling info, then binds the presenter to the local frame, the chat's remote
        // parent and the container.
        callingView.showContent(getPresenter().getCallingInfo());
        getPresenter().bindVideoViews(frameVideo.getVideoFrame(),
                chatView.getRemoteParent(), videoContainer);
    }

    private void checkPermissions() {
        if (PermissionUtils.havePermission(this)) {
            onPermissionGranted();
        } else {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        // The dialog is not cancelable, so the only way on is the button that requests the
        // permissions.
        new AlertDialog.Builder(this).setMessage(com.galmenix.android.sdk.R.string.hh_permission_tips)
                .setPositiveButton(getString(com.galmenix.android.sdk.R.string.hh_permission_alert_setting),
                        (dialog, which)->{
                            dialog.dismiss();
                            PermissionUtils.askForPermissions(MultiVideoAct.this);
                        }).setCancelable(false).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 10002, the first denied result shows the go-to-settings dialog and stops; an
        // empty result array does nothing. Any other request code re-checks the permissions as a
        // whole, then either proceeds with the call or reports the denial.
        if (requestCode == 10002) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    CallAlerts.show(this, R.string.hh_permission_sdcard_no_grand,
                            R.string.hh_permission_go_setting, R.string.hh_permission_cancel, new CallAlerts.CallDialogListener() {
                                @Override
                                public void onConfirm() {
                                    PermissionUtils.goPermissionSetting(MultiVideoAct.this);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    return;
                }
            }
        } else {
            if (PermissionUtils.havePermission(this)) {
                onPermissionGranted();
            } else {
                getPresenter().onPermissionDenied();
            }
        }
    }

    private void onPermissionGranted() {
        // An incoming call is answered; otherwise this side places the call.
        if (getPresenter().isIncomingCall()) {
            getPresenter().answerCall();
        } else {
            getPresenter().startCall();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // release runs before destroy. The setActive(false) below goes through getPresenter,
            // which builds a presenter if none existed.
            presenter.release();
            presenter.destroy();
        }
        getPresenter().setActive(false);
        CallManager.getInstance().onCallEnd();
        if (recordUploader != null)
            recordUploader.release();
    }

    @Override
    public void onCallEnd() {
        // Releases the uploader and the RTS controller, then calls finish. finish only schedules
        // destruction, so the over-hearer view is still there to hide afterwards. onDestroy calls
        // CallManager.onCallEnd again.
        CallManager.getInstance().onCallEnd();
        getPresenter().endCall();
        if (recordUploader != null)
            recordUploader.release();
        if (rtsController != null)
            rtsController.release();
        finish();
        if (overHearer != null)
            overHearer.hide();
    }

    @Override
    public void onUpdateCallUi() {
        f.b("onUpdateCallUI");
        // Switches back to the calling screen and refreshes its info.
        if (callingView != null) {
            callingView.setVisibility(View.VISIBLE);
            chatView.setVisibility(View.GONE);
            callingView.showContent(getPresenter().getCallingInfo());
        }
    }

    @Override
    public void onShowChatUi() {
        // Shows the chat screen and passes it the presenter's chat views. Those views then get the
        // uploader's data, and the uploader is created if it does not exist yet.
        if (callingView != null && chatView != null) {
            callingView.setVisibility(View.GONE);
            chatView.setVisibility(View.VISIBLE);
            chatView.setChatViews(getPresenter().getChatViews());
            getPresenter().getChatViews().setUploadData(getRecordUploader().getUploadData());
        }
    }

    @Override
    public void onCallStart() {

    }

    @Override
    public void onCallStop() {

    }

    @Override
    public void onPreviewStart() {

    }

    @Override
    public void onPreviewStop() {

    }

    @Override
    public void onChatVisibilityChanged(boolean show) {
        if (chatView != null) {
            // Passes on to the chat view whether the remote video has loaded.
            chatView.setRemoteLoaded(show);
        }
    }

    @Override
    public void onRequestPhoto() {
        // With read access the uploader opens its photo picker. Otherwise media permissions are
        // requested and the tap has no further effect here.
        if (PermissionUtils.haveReadSdcard(this)) {
            getRecordUploader().choosePhotos();
        } else {
            PermissionUtils.askMediaPermissions(this);
        }
    }

    @Override
    public void onShowRecordList() {
        Intent intent = new Intent(this, UploadListAct.class);
        // Passes the current photos, wrapped in an UploadList, under the "images" extra.
        intent.putExtra("images", new UploadList(getRecordUploader().getUploadData().getPhotos()));
        startActivity(intent);
    }

    /**
     * Has no body and does not call super, so the back key never closes the screen. The screen
     * closes through the finish call in onCallEnd.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void showRealNameTips(boolean show) {
        try {
            if (chatView != null)
                chatView.setControllerAudioOnly(show);
        } catch (Exception error) {
            f.b("showRealNameTips ---->error:" + error.getMessage());
        }
    }

    @Override
    public void onPhotoTaken(final Bitmap b) {
        f.c("takePhoto result - " + b);
        new Thread(new Runnable() {
            @Override
            public void run() {
                getRecordUploader().addPhoto(BitmapSaver.save(getApplicationContext(), b, System.currentTimeMillis() + ".jpg"));
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getRecordUploader().handleResult(10006, Activity.RESULT_OK, null);
                    }
                });
            }
        }).start();

    }

    @Override
    public void onHangUp() {
        hangUp();
    }

    @Override
    public OverHearerView getOverHearer() {
        return overHearer;
    }

    public void hangUp() {
        getPresenter().hangUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10006 also tells the presenter that a record was uploaded. Every result, whatever
        // its code, is then passed to the uploader.
        if (requestCode == 10006) {
            getPresenter().onRecordUploaded();
        }
        getRecordUploader().handleResult(requestCode, resultCode, data);
    }

    /**
     * Created once with its listeners, but the order id is set again from the presenter's call
     * info on every call, so each caller gets the current order.
     */
    private RecordManager getRecordUploader() {
        if (recordUploader == null) {
            recordUploader = new RecordManager(this);
            // A successful upload passes the new upload data to the presenter, and the record
            // on/off state is copied into the presenter's record display.
            recordUploader.setOnUpdateListener(() -> onRecordUploadSuccess());
            recordUploader.setRecordListener(new RecordManager.RecordListener() {
                @Override
                public void onStateChanged(boolean on) {
                    getPresenter().setRecordShowing(on);
                }
            });
        }
        recordUploader.setOrderId(getPresenter().getCallInfo().getOrderId());
        return recordUploader;
    }

    private void onRecordUploadSuccess() {
        f.b("RecordUploadCallback onSuccess");
        if (recordUploader != null) {
            getPresenter().updateMedicRecord(recordUploader.getUploadData());
        }
    }
}
