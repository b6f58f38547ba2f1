/*
 * Combines a camera capture screen with a video call in one FrameLayout. It inflates camera_view,
 * hooks up the flash, switch, capture and close controls, and snapshots frames from the
 * TXCloudVideoView. It records video with TRTCCloud local recording into a DCIM folder and hands
 * the results to a SaveCallback. While attached to a window it receives TRTCCallingDelegate
 * events, and setCallBean switches the screen between capture controls and the call layout.
 * Call-ending events post a close request on EventBus. The host drives onResume, onPause and
 * release, and onResume must run before any capture because it creates the TRTCCloud instance that
 * recording uses.
 */
package com.obdarex.cameralib;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.obdarex.cameralib.util.CameraConfig;
import com.obdarex.cameralib.util.MediaFileUtils;
import com.obdarex.cameralib.listener.ErrorListener;
import com.obdarex.cameralib.listener.ClickListener;
import com.obdarex.cameralib.listener.RecordListener;
import com.obdarex.cameralib.listener.SaveCallback;
import com.obdarex.cameralib.recorder.VideoRecorder;
import com.obdarex.cameralib.recorder.VideoRecorderImpl;
import com.obdarex.common.activity.ViewUtils;
import com.obdarex.common.util.Analytics;
import com.obdarex.common.util.DimenUtils;
import com.obdarex.common.util.Logger;
import com.tencent.liteav.ActionTypeEvent;
import com.tencent.liteav.TRTCCallBean;
import com.tencent.liteav.TRTCCallNoRespEvent;
import com.tencent.liteav.trtccalling.TUICalling;
import com.tencent.liteav.trtccalling.model.TRTCCalling;
import com.tencent.liteav.trtccalling.model.TRTCCallingDelegate;
import com.tencent.liteav.trtccalling.model.impl.UserModel;
import com.tencent.liteav.trtccalling.model.impl.base.CallingInfoManager;
import com.tencent.liteav.trtccalling.model.impl.base.TRTCLogger;
import com.tencent.liteav.trtccalling.ui.base.Status;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements TRTCCallingDelegate so call events arrive here, but it only gets them while attached,
 * because registration follows onAttachedToWindow and onDetachedFromWindow.
 */
public class JCameraView extends FrameLayout implements TRTCCallingDelegate {
    private static final int layoutId = R.layout.camera_view;
    /**
     * Bound to the main looper so posted delegate work and delayed call teardown touch views on
     * the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ties tips visibility to the fade animation: the tips show when it starts and hide when it
     * ends or is cancelled, so a tip never stays visible after its animation.
     */
    Animator.AnimatorListener tipsAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator, boolean isReverse) {
            // The interface default forwards to the one-argument onAnimationStart, so the tips
            // layout is shown whichever overload the animator calls.
            Animator.AnimatorListener.super.onAnimationStart(animator, isReverse);
        }

        @Override
        public void onAnimationStart(Animator animator) {
            ViewUtils.INSTANCE.show(tipsLayout);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            ViewUtils.INSTANCE.hide(tipsLayout);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            ViewUtils.INSTANCE.hide(tipsLayout);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };
    /**
     * Owns the call UI and its call bean. The bean is null when no call is active, and onResume
     * and setCallBean read it to decide which layout to show.
     */
    public TRTCVideoCallView controller;
    private VideoRecorder videoRecorder;
    private int screenWidth;
    private int screenHeight;
    private ImageView switchImage;
    private ImageView flashImage;
    private ImageView moreImage;
    private ImageView photosImage;
    private CaptureLayout captureView;
    // 33 auto, 34 on, 35 off
    private int flashMode = 33;
    //切换摄像头按钮的参数
    private int iconSize = 0;
    private int iconMargin = 0;
    private int iconSrc = 0;
    private int iconLeft = 0;
    private int iconRight = 0;
    /**
     * Longest recording in milliseconds, read from duration_max with a default of 15 * 1000, and
     * handed to the capture layout.
     */
    private int maxDuration = 0;
    /**
     * Set in initScreenSize to screen width divided by 16, truncated (for example, 1080 px gives
     * 67). Here it is only logged.
     */
    private int zoom = 1;
    private final boolean enabled = true;
    private final float minZoom = 0;
    private SaveCallback jCameraListener;
    /**
     * Left empty until getSaveDir fills and caches it on first use.
     */
    private String saveDir = "";
    /**
     * Holds the current recording's file name, a millisecond timestamp with no extension.
     * stopRecord resets it to "placehold".
     */
    private String recordFileName;
    private final boolean fullScreen = false;
    /**
     * Fixed when recording starts and reported with the saved path, so rotating the device
     * mid-recording doesn't change the value passed on.
     */
    private int recordOrientation;
    private ClickListener leftListener;
    private ClickListener rightListener;
    private ErrorListener errorListener;
    private View tipsLayout;
    private TextView tipsText;
    private boolean previewing = false;
    /**
     * True between startRecord and stopRecord. setCallBean checks it to abort a recording when a
     * call arrives.
     */
    private boolean recording = false;
    private final Context context;
    /**
     * Stores findViewById results by id, including null for ids that aren't in the layout, so each
     * id is searched once.
     */
    private final HashMap<Integer, View> viewCache = new HashMap<>();
    /**
     * Created lazily in startAudio and set to null in release. startRecord and stopRecord use it
     * without a null check.
     */
    private TRTCCloud trtcCloud;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads icon size and margin (defaults 35sp and 15sp), icon resources and max duration from
     * the XML attributes. The calling singleton is fetched first because initViews binds it to the
     * controller.
     */
    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        trtcCalling = TRTCCalling.sharedInstance(context.getApplicationContext());
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.JCameraView, defStyleAttr, 0);
        iconSize = a.getDimensionPixelSize(R.styleable.JCameraView_iconSize, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, 35, getResources().getDisplayMetrics()));
        iconMargin = a
                .getDimensionPixelSize(R.styleable.JCameraView_iconMargin, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                                getResources().getDisplayMetrics()));
        iconSrc = a.getResourceId(R.styleable.JCameraView_iconSrc, R.drawable.btn_camera);
        iconLeft = a.getResourceId(R.styleable.JCameraView_iconLeft, 0);
        iconRight = a.getResourceId(R.styleable.JCameraView_iconRight, 0);
        maxDuration = a.getInteger(R.styleable.JCameraView_duration_max, 15 * 1000);
        a.recycle();
        initScreenSize();
        initViews();
    }

    /**
     * Also creates the VideoRecorder that the switch and capture handlers call, so it has to run
     * before initViews.
     */
    private void initScreenSize() {
        screenWidth = CameraConfig.getScreenWidth(context);
        screenHeight = CameraConfig.getScreenHeight(context);
        zoom = (int) (screenWidth / 16f);
        Logger.info("zoom = " + zoom);
        videoRecorder = new VideoRecorderImpl();
    }

    /**
     * Inflates the layout into this view and builds the call controller over it. It then wires the
     * flash, switch, capture, left, right and close controls, looking views up through
     * findViewCached.
     */
    private void initViews() {
        // FrameLayout skips onDraw by default; clearing this flag lets the view draw itself.
        setWillNotDraw(false);
        View view = LayoutInflater.from(context).inflate(layoutId, this);
        controller = new TRTCVideoCallView(view);
        controller.bindCalling(context, trtcCalling);

        switchImage = (ImageView) findViewCached(R.id.image_switch);
        switchImage.setImageResource(iconSrc);
        flashImage = (ImageView) findViewCached(R.id.image_flash);
        moreImage = (ImageView) findViewCached(R.id.capture_more_iv);
        photosImage = (ImageView) findViewCached(R.id.capture_layout_photos);
        tipsLayout = findViewCached(R.id.camera_tips_ll);
        tipsText = (TextView) findViewCached(R.id.tips_tv);
        videoView = (TXCloudVideoView) findViewCached(R.id.txcvv_main);
        // Shows the icon for the starting auto mode before any click.
        updateFlashIcon();

        flashImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles auto, on, off and back to auto: from 35, adding one gives 36, which wraps
                // to 33.
                flashMode += 1;
                if (flashMode > 35) {
                    flashMode = 33;
                }
                updateFlashIcon();
                Logger.debug("Flash Btn click");
            }
        });

        captureView = (CaptureLayout) findViewCached(R.id.capture_layout);
        captureView.setDuration(maxDuration);
        captureView.setIconSrc(iconLeft, iconRight);

        switchImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the camera in both the recorder and the call controller so the two stay
                // on the same side.
                videoRecorder.switchCamera();
                controller.switchCamera();
            }
        });

        captureView.setCaptureListener(new RecordListener() {
            @Override
            public void takePicture() {
                // Restores the controls, snapshots the current preview frame through savePhoto,
                // and then plays the shutter sound.
                resetState(4);
                videoRecorder.takePicture();
                savePhoto();
                TRTCCalling.sharedInstance(context).playCapturePhoto();
            }

            @Override
            public void recordStart() {
                TRTCCalling.sharedInstance(context).playCaptureVideoStart();
                // Hides the more, close and switch controls while recording. recordEnd and
                // resetState bring close and switch back.
                hideMoreButtons();
                videoRecorder.startRecord();
                // The orientation is sampled now and kept with the recording, not read again when
                // it stops.
                int orientation = CameraManager.getInstance().orientation;
                // The current time in milliseconds becomes the file name; no extension is added.
                startRecord(System.currentTimeMillis() + "", orientation);
            }

            @Override
            public void recordShort(long duration) {
                TRTCCalling.sharedInstance(context).playCaptureVideoEnd();
                // Shows a "too short" tip for 2.4 seconds. stopRecord(false) then deletes the
                // partial file.
                showTip("录制时间过短", 2400);
                resetState(4);
                videoRecorder.stopRecord(true, duration);
                //小于最短时间
                stopRecord(false);
            }

            @Override
            public void recordEnd(long duration) {
                TRTCCalling.sharedInstance(context).playCaptureVideoEnd();
                showCloseAndSwitch();
                resetState(4);
                videoRecorder.stopRecord(false, duration);
                // Keeps the file and reports its path to the save callback.
                stopRecord(true);
            }


            @Override
            public void recordZoom(float zoom) {
                Logger.info("recordZoom");
            }


            @Override
            public void recordError() {
                // Restores the controls and discards the file before notifying the error listener,
                // if one is set.
                resetState(4);
                stopRecord(false);
                if (errorListener != null) {
                    errorListener.onError();
                }
            }


        });

        // Host listeners are read at click time, so they can be set any time after construction.
        captureView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                if (leftListener != null) {
                    leftListener.onClick();
                }
            }
        });
        captureView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                if (rightListener != null) {
                    rightListener.onClick();
                }
            }
        });

        // Finishes the host only when the view's context is an Activity. With any other context
        // the click does nothing.
        findViewCached(R.id.capture_layout_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getContext() instanceof Activity) {
                    ((Activity) v.getContext()).finish();
                }
            }
        });
    }

    private void showCloseAndSwitch() {
        showViews(R.id.capture_layout_close, R.id.camera_switch_ll);
    }

    private void hideMoreButtons() {
        invisibleViews(R.id.capture_more_ll, R.id.capture_layout_close, R.id.camera_switch_ll);
    }

    /**
     * Registers CameraManager and resets the controls unless a call is in progress. It then starts
     * muted local audio and reapplies the controller's current call bean.
     */
    public void onResume() {
        Logger.info("JCameraView onResume");
        CameraManager.getInstance().register(context);
        if (controller.getCallBean() == null) {
            resetState(4);
        }
        startAudio();
    }

    /**
     * Resets the controls and unregisters CameraManager. Local audio and the TRTCCloud instance
     * stay alive until release.
     */
    public void onPause() {
        Logger.info("JCameraView onPause");
        resetState(1);
        CameraManager.getInstance().unregister(context);
    }

    /**
     * Hangs up any call, then stops remote views, local audio and preview. Dropping the instance
     * makes the next startAudio fetch it again.
     */
    public void release() {
        controller.rejectAndHangup();
        if (trtcCloud != null) {
            trtcCloud.stopAllRemoteView();
            trtcCloud.stopLocalAudio();
            trtcCloud.stopLocalPreview();
        }
        trtcCloud = null;
    }

    public void setJCameraListener(SaveCallback jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    /**
     * Also handed to CameraManager, so its errors reach the same listener as recording errors.
     */
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
        CameraManager.getInstance().setErrorListener(errorListener);
    }

    public void setFeatures(int state) {
        this.captureView.setButtonFeatures(state);
    }

    // The type is not evaluated; every call restores the capture controls.
    public void resetState(int type) {
        showCloseAndSwitch();
        captureView.resetCaptureLayout();
    }

    public void setLeftClickListener(ClickListener leftListener) {
        this.leftListener = leftListener;
    }

    public void setRightClickListener(ClickListener rightListener) {
        this.rightListener = rightListener;
    }

    /**
     * Values other than 33, 34 and 35 leave the current icon as it is.
     */
    private void updateFlashIcon() {
        switch (flashMode) {
            case 33:
                flashImage.setImageResource(R.drawable.ic_flash_auto);
                break;

            case 34:
                flashImage.setImageResource(R.drawable.ic_flash_on);
                break;

            case 35:
                flashImage.setImageResource(R.drawable.ic_flash_off);
                break;
            default:
                break;
        }
    }

    /**
     * Public entry that shows a hint for 5 seconds.
     */
    public void setTip(String hint) {
        showTip(hint, 5000);
    }

    /**
     * An empty hint or a missing tips layout hides the tips instead. Otherwise it sets the text,
     * places the tip relative to the capture button and fades it out over delay ms.
     */
    private void showTip(String hint, int delay) {
        if (TextUtils.isEmpty(hint) || tipsLayout == null) {
            ViewUtils.INSTANCE.hide(tipsLayout);
        } else {
            Logger.debugLog("" + hint);
            tipsText.setText(hint);
            ViewUtils.INSTANCE.show(tipsLayout);
            // 根据录制按钮的位置来设置提示文字的位置
            View capturePreview = findViewCached(R.id.capture_btn);
            // measure(0, 0) passes unspecified specs, so natural sizes are available even before a
            // layout pass.
            captureView.measure(0, 0);
            tipsLayout.measure(0, 0);
            capturePreview.measure(0, 0);
            int baseWidth = capturePreview.getMeasuredWidth();
            int tipWidth = tipsLayout.getMeasuredWidth();
            // Centres the tip on the capture button and then shifts it by 20dp. For example, a 200
            // px button, a 120 px tip and 20dp = 60 px give 100 - 60 + 60 = 100 px.
            int distance = baseWidth / 2 - tipWidth / 2 + DimenUtils.INSTANCE.dpToPx(20f);//调整x坐标

            int distanceBottom = captureView.getMeasuredHeight();//距离录制按钮的高度

            FrameLayout.LayoutParams lp = (LayoutParams) tipsLayout.getLayoutParams();
            // Only the right and bottom margins are set; the bottom margin equals the capture
            // layout's measured height.
            lp.setMargins(0, 0, distance, distanceBottom);
            tipsLayout.setLayoutParams(lp);

            // Ten keyframes give nine equal intervals. The tip starts at 0.8, stays opaque, and
            // fades to 0 only in the last interval, which is about 556 ms of a 5000 ms tip.
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(tipsLayout, "alpha", 0.8f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f);
            animator.setDuration(delay);
            animator.addListener(tipsAnimListener);
            animator.start();
        }
    }


    private void logMessage(String s) {
        Logger.logDebug(getClass().getSimpleName(), s);
    }

    /**
     * Fetches the shared TRTCCloud once. It starts local audio but mutes it until startRecord
     * unmutes it, then reapplies the call bean so the layout matches any call in progress.
     */
    private void startAudio() {
        Logger.logCallerLocation();
        if (trtcCloud == null) {
            Logger.logCallerLocation();
            trtcCloud = TRTCCloud.sharedInstance(context.getApplicationContext());
        }
        Logger.logCallerLocation();
        previewing = true;
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
        trtcCloud.muteLocalAudio(true);

        setCallBean(controller.getCallBean());
    }

    /**
     * On the first call it builds DCIM/sampleapp/photos and creates any missing directories. Later
     * calls return the cached path.
     */
    private String getSaveDir() {
        if (saveDir.equals("")) {
            saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + File.separator + "sampleapp/photos";

            Logger.error("" + saveDir);
            File file = new File(saveDir);
            if (!file.exists()) {
                file.mkdirs();

            }
        }
        return saveDir;
    }

    /**
     * Reports a rotated snapshot of the current frame with the current orientation. Nothing
     * happens if no listener is set.
     */
    private void savePhoto() {
        if (jCameraListener != null) {
            jCameraListener.onImageSaved(captureFrame(), CameraManager.getInstance().orientation);
        }
    }

    /**
     * Stops local recording, then reports the file or deletes it. In both cases it resets the name
     * and the recording flag.
     */
    private void stopRecord(boolean keepFile) {

        trtcCloud.stopLocalRecording();
        logMessage("stopRecord: " + keepFile + " file:" + recordFileName);
        if (keepFile) {
            saveVideo();
        } else {
            String path = getSaveDir() + File.separator + recordFileName;
            try {
                File file = new File(path);
                Logger.debugLog("" + path + " exist:" + file.exists());
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                Logger.printException(e);
            }
        }
        recordFileName = "placehold";
        recording = false;
    }

    /**
     * Rebuilds the same path startRecord created from the directory and name, and reports it with
     * the orientation captured at start.
     */
    private void saveVideo() {
        String path = getSaveDir() + File.separator + recordFileName;
        if (jCameraListener != null) {
            logMessage("saveVideo: " + path + " 设置 orientation:" + recordOrientation);
            jCameraListener.onPathSaved(path, recordOrientation);
        }

    }

    /**
     * Reads a bitmap from the inner video view and rotates it with MediaFileUtils using the
     * current CameraManager orientation.
     */
    private Bitmap captureFrame() {
        return MediaFileUtils
                .rotateBitmap(videoView.getVideoView().getBitmap(), 960, 540,
                        CameraManager.getInstance().orientation);
    }

    /**
     * Marks recording and stores the name and orientation. It replaces any existing file with an
     * empty one and saves a jpg snapshot of the frame under the same name. It then disables
     * g-sensor rotation, unmutes audio and starts local recording into that path.
     */
    private void startRecord(String name, int orientation) {
        recording = true;
        recordFileName = name;
        recordOrientation = orientation;
        File path = new File(getSaveDir() + File.separator + name);
        Logger.debug("recordPath = " + path.getPath());
        if (path.exists()) {
            path.delete();
        }
        try {
            path.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaFileUtils.savePhoto(captureFrame(), name + ".jpg");

        TRTCCloudDef.TRTCLocalRecordingParams localRecordingParams = new
                TRTCCloudDef.TRTCLocalRecordingParams();
        localRecordingParams.recordType = 2;
        localRecordingParams.filePath = path.getAbsolutePath();
        Logger.error("startRecord: " + localRecordingParams.filePath);
        trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        trtcCloud.muteLocalAudio(false);
        trtcCloud.startLocalRecording(localRecordingParams);
    }

    private TXCloudVideoView videoView;
    private TRTCCalling trtcCalling;

    /**
     * Registers for call events while attached, matching removeDelegate on detach. cancelAll also
     * clears every notification this app has posted.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        trtcCalling.addDelegate(this);
        //清除残余通知
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    protected void onDetachedFromWindow() {
        TRTCLogger.d("JCameraView", "==== onDetachedFromWindow ====");
        super.onDetachedFromWindow();
        trtcCalling.removeDelegate(this);
    }

    /**
     * Always posts, even from the main thread, so the action runs after the current message. A
     * null action is ignored.
     */
    protected void runOnMain(Runnable action) {
        if (action != null) {
            mainHandler.post(action);
        }
    }

    /**
     * Any invite becomes a called-role video call bean, whatever callType is. setCallBean then
     * hides the capture controls and discards an active recording.
     */
    @Override
    public void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup,
            int callType) {
        Logger.logCallerLocation();
        runOnMain(() -> setCallBean(new TRTCCallBean(TUICalling.Type.VIDEO, TUICalling.Role.CALLED, userIdList, sponsor)));
    }

    @Override
    public void onGroupCallInviteeListUpdate(List<String> userIdList) {
        Logger.logCallerLocation();

    }

    /**
     * Sets the shared call status to accepted at once, before the controller is updated on the
     * main thread.
     */
    @Override
    public void onUserEnter(String userId) {
        Logger.debugLog("JCameraView userId:" + userId);
        Status.mCallStatus = Status.CALL_STATUS.ACCEPT;

        runOnMain(() -> handleUserEnter(userId));
    }

    private void handleUserEnter(String userId) {
        controller.onUserAccepted(userId);
    }

    /**
     * After 120 ms, clears the call and asks for the camera activity to close.
     */
    @Override
    public void onError(int code, String msg) {
        Logger.logCallerLocation();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debugLog("onError");
                controller.setCallBean(null);
                closeCameraActivity();
            }
        }, 120);
    }

    /**
     * Removes the user and ends the analytics event. It toasts with the stored name or, failing
     * that, an id lookup, then requests close; unlike the reject, no-response and busy handlers,
     * it doesn't clear the call bean here.
     */
    @Override
    public void onUserLeave(String userId) {
        Logger.logCallerLocation();
        UserModel userModel = controller.removeUser(userId);

        Analytics.INSTANCE.endVoipCallingEvent();
        if (userModel != null && !TextUtils.isEmpty(userModel.userName)) {
            ToastUtils.showShort(context.getString(com.tencent.liteav.trtccalling.R.string.trtccalling_toast_user_end,
                    userModel.userName));
        } else {
            showUserToast(userId, com.tencent.liteav.trtccalling.R.string.trtccalling_toast_user_end);
        }
        closeCameraActivity();
    }

    /**
     * This view finishes nothing itself. It posts TYPE_CLOSE_CAMERA_ACTIVITY for an EventBus
     * subscriber to handle.
     */
    private void closeCameraActivity() {
        EventBus.getDefault().post(
                new ActionTypeEvent(ActionTypeEvent.ActionType.TYPE_CLOSE_CAMERA_ACTIVITY));
    }

    @Override
    public void onReject(String userId) {
        Logger.logCallerLocation();
        UserModel userModel = controller.removeUser(userId);

        if (userModel != null && !TextUtils.isEmpty(userModel.userName)) {
            ToastUtils.showShort(context.getString(
                    com.tencent.liteav.trtccalling.R.string.trtccalling_toast_user_reject_call,
                    userModel.userName));
        } else {
            showUserToast(userId,
                    com.tencent.liteav.trtccalling.R.string.trtccalling_toast_user_reject_call);
        }
        controller.setCallBean(null);
        closeCameraActivity();
    }

    @Override
    public void onNoResp(String userId) {
        Logger.logCallerLocation();
        UserModel userModel = controller.removeUser(userId);
        // Expects a numeric user id: Integer.valueOf throws NumberFormatException on other
        // strings, before any toast is shown.
        EventBus.getDefault().post(new TRTCCallNoRespEvent(Integer.valueOf(userId)));
        if (userModel != null && !TextUtils.isEmpty(userModel.userName)) {
            ToastUtils.showShort(context.getString(
                    com.tencent.liteav.trtccalling.R.string.trtccalling_toast_user_not_response,
                    userModel.userName));
        } else {
            showUserToast(userId,
                    com.tencent.liteav.trtccalling.R.string.trtccalling_toast_user_not_response);
        }
        controller.setCallBean(null);
        closeCameraActivity();
    }

    @Override
    public void onLineBusy(String userId) {
        Logger.logCallerLocation();
        UserModel userModel = controller.removeUser(userId);
        // Same numeric-id requirement as onNoResp.
        EventBus.getDefault().post(new TRTCCallNoRespEvent(Integer.valueOf(userId)));
        if (userModel != null && !TextUtils.isEmpty(userModel.userName)) {
            ToastUtils.showShort(context.getString(com.tencent.liteav.trtccalling.R.string.trtccalling_toast_user_busy,
                    userModel.userName));
        } else {
            showUserToast(userId, com.tencent.liteav.trtccalling.R.string.trtccalling_toast_user_busy);
        }
        controller.setCallBean(null);
        closeCameraActivity();
    }

    @Override
    public void onCallingCancel() {
        Logger.logCallerLocation();
        // Toasts only when a sponsor model exists, using its name. The call is cleared either way.
        UserModel userModel = controller.getSponsorModel();
        if (userModel != null) {
            ToastUtils.showShort(context.getString(
                    com.tencent.liteav.trtccalling.R.string.trtccalling_toast_user_cancel_call,
                    userModel.userName));
        }
        controller.setCallBean(null);
        closeCameraActivity();
    }

    @Override
    public void onCallingTimeout() {
        Logger.logCallerLocation();
        // The message is formatted with an empty string, because no user name is known for a
        // timeout.
        ToastUtils.showShort(context.getString(com.tencent.liteav.trtccalling.R.string.trtccalling_toast_user_timeout,
                ""));
        controller.setCallBean(null);
        closeCameraActivity();
    }

    @Override
    public void onCallEnd() {
        Logger.logCallerLocation();
        UserModel userModel = controller.getSponsorModel();
        if (userModel != null) {
            ToastUtils.showShort(context.getString(com.tencent.liteav.trtccalling.R.string.trtccalling_toast_user_end,
                    userModel.userName));
        }
        // Waits 200 ms after the toast before clearing the call and requesting close.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debugLog("onCallEnd");
                controller.setCallBean(null);
                closeCameraActivity();
            }
        }, 200);
    }

    @Override
    public void onUserVoiceVolume(Map<String, Integer> volumeMap) {
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality,
            ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        // Passed straight to the controller, which owns the call UI.
        controller.onNetworkQuality(trtcQuality, arrayList);
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
        Logger.logCallerLocation();
        Logger.debugLog(
                "JCameraView onUserVideoAvailable  userId:" + userId + " isVideoAvailable:" +
                        isVideoAvailable);
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean isAudioAvailable) {
        Logger.logCallerLocation();
        Logger.debugLog(
                "JCameraView onUserAudioAvailable  userId:" + userId + " isAudioAvailable:" +
                        isAudioAvailable);
    }

    @Override
    public void onSwitchToAudio(boolean result, String message) {
        Logger.logCallerLocation();
    }

    /**
     * An empty id gives no toast at all. Otherwise it looks the user up asynchronously and formats
     * resId with the user's name, or with the raw id when the name is missing or the lookup fails.
     */
    public void showUserToast(String userId, int resId) {
        if (TextUtils.isEmpty(userId)) {
            TRTCLogger.d("JCameraView", "showUserToast userId is empty");
            return;
        }
        CallingInfoManager.getInstance()
                .getUserInfoByUserId(userId, new CallingInfoManager.UserCallback() {
                    @Override
                    public void onSuccess(UserModel model) {
                        if (model != null && !TextUtils.isEmpty(model.userName)) {
                            ToastUtils.showShort(context.getString(resId, model.userName));
                        } else {
                            ToastUtils.showShort(context.getString(resId, userId));
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastUtils.showShort(context.getString(resId, userId));
                    }
                });
    }

    /**
     * Switches between the two modes. A non-null bean first stops and discards an active
     * recording, then hides capture and shows the call layout; null brings capture back. In both
     * cases the tag, more-page and tips views are set to gone.
     */
    public void setCallBean(TRTCCallBean callBean) {
        logMessage("" + (callBean == null ? "" : ""));
        if (callBean != null && recording) {
            resetState(4);
            stopRecord(false);
        }
        controller.setCallBean(callBean);

        if (callBean == null) {
            showViews(R.id.capture_layout);
        } else {
            invisibleViews(R.id.capture_layout);
            showViews(R.id.trtc_videocall_ll);

        }
        goneViews(R.id.camera_case_tag_layout, R.id.camera_more_page_ll, R.id.camera_tips_ll);
    }

    private void showViews(int... ids) {
        setViewsVisibility(View.VISIBLE, ids);
    }

    private void goneViews(int... ids) {
        setViewsVisibility(View.GONE, ids);
    }

    private void invisibleViews(int... ids) {
        setViewsVisibility(View.INVISIBLE, ids);
    }

    /**
     * Ids not found in the layout are skipped, not dereferenced.
     */
    private void setViewsVisibility(final int visibility, int... ids) {
        View v;
        for (int i = 0; i < ids.length; i++) {
            v = findViewCached(ids[i]);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }


    /**
     * Uses containsKey, not a null check on get, so an id missing from the layout is cached as
     * null and not searched again.
     */
    private View findViewCached(int resId) {
        if (!viewCache.containsKey(resId)) {
            viewCache.put(resId, findViewById(resId));
        }
        return viewCache.get(resId);
    }
}
