/*
 * Runs the main capture screen: a camera view takes photos and videos, and each saved file is
 * shown as a round thumbnail and added to the media store. For a user logged in with a mobile
 * number and a bound device, the file is also passed to a bound upload service. A "more" panel
 * opens case-tagging mode, video calls, device binding and logout. The video call and device
 * binding pages are fragments swapped into one shared container. Event bus subscriptions close
 * those fragments, resize the preview, start calls and report unanswered ones. The upload service
 * is started and bound in initViews and unbound in onDestroy, and its progress callbacks are
 * posted to the main thread to drive a progress badge and a fly-out animation.
 */
package com.obdarex.homecamera.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.gyf.immersionbar.ImmersionBar;
import com.obdarex.cameralib.JCameraView;
import com.obdarex.cameralib.camera.model.Size;
import com.obdarex.cameralib.listener.ErrorListener;
import com.obdarex.cameralib.listener.ClickListener;
import com.obdarex.cameralib.listener.SaveCallback;
import com.obdarex.cameralib.util.CameraConfig;
import com.obdarex.cameralib.util.MediaFileUtils;
import com.obdarex.common.activity.ViewUtils;
import com.obdarex.common.net.ResponseCallback;
import com.obdarex.common.util.Analytics;
import com.obdarex.common.util.DeviceUtils;
import com.obdarex.common.util.Logger;
import com.obdarex.common.util.Prefs;
import com.obdarex.common.view.LandscapeTextView;
import com.obdarex.homecamera.R;
import com.obdarex.homecamera.api.CameraApi;
import com.obdarex.homecamera.bean.DeviceInfo;
import com.obdarex.homecamera.fragment.DeviceBindingFragment;
import com.obdarex.homecamera.fragment.TrtcDeviceChoiceFragment;
import com.obdarex.homecamera.service.CloudUploadReceiver;
import com.obdarex.homecamera.service.CloudUploadSender;
import com.obdarex.homecamera.service.CloudUploadService;
import com.obdarex.homecamera.service.data.CloudUploadModel;
import com.obdarex.homecamera.service.data.CloudUploadProgressModel;
import com.obdarex.homecamera.util.LoginManager;
import com.tencent.liteav.ActionTypeEvent;
import com.tencent.liteav.TRTCCallBean;
import com.tencent.liteav.TRTCCallBeanEvent;
import com.tencent.liteav.TRTCCallNoRespEvent;
import com.tencent.liteav.trtccalling.model.TRTCCalling;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraActivity extends BaseTrtcActivity {

    private JCameraView cameraView;
    private ImageView captureMoreIcon;
    private View morePageLayout;
    /**
     * When true, saved photo names get a "CASE_" prefix and uploads carry flag 1 instead of 0;
     * only setCaseTagVisible changes it.
     */
    private Boolean caseMode = false;
    private View logoutLayout;
    /**
     * Non-null from showDeviceChoice until 300 ms after hideDeviceChoice removes the fragment;
     * onBackPressed uses it to decide what back closes.
     */
    private TrtcDeviceChoiceFragment deviceChoiceFragment;
    /**
     * Same lifecycle as deviceChoiceFragment, for the binding page: set in a posted runnable,
     * cleared 300 ms after removal.
     */
    private DeviceBindingFragment deviceBindingFragment;

    @Override
    public void onClick(final View view) {
        super.onClick(view);
        switch (view.getId()) {
            // A tap on the panel background closes the menu.
            case R.id.camera_more_page_ll:
                updateMoreMenu(false);
                break;
            case R.id.capture_more_iv:
                updateMoreMenu(true);
                break;
            case R.id.btn_more_case_ll:
                setCaseTagVisible(true);
                updateMoreMenu(false);
                break;
            case R.id.camera_case_tag_layout:
            case R.id.camera_case_tag_close:
                setCaseTagVisible(false);
                break;
            case R.id.btn_more_video_chat_ll:
                handleMoreAction(0);
                updateMoreMenu(false);
                break;
            case R.id.btn_more_setting_ll:
                handleMoreAction(1);
                updateMoreMenu(false);
                break;
            case R.id.btn_more_logout:
                // Only shows the confirm row; logout happens on the confirm button.
                ViewUtils.INSTANCE.show(logoutLayout);
                break;
            // Confirm hides the row, logs out, then closes the panel, so the next opening rebuilds
            // the user section without the phone row.
            case R.id.btn_more_logout_confirm:
                ViewUtils.INSTANCE.hide(findViewById(R.id.btn_more_logout_ll));
                LoginManager.INSTANCE.logout();
                updateMoreMenu(false);
                break;
            case R.id.btn_more_logout_cancel:
                ViewUtils.INSTANCE.hide(findViewById(R.id.btn_more_logout_ll));
                break;
        }
    }

    /**
     * The case tag layout and the caseMode flag change together, so the visible tag always matches
     * how the next capture is named and uploaded.
     */
    private void setCaseTagVisible(boolean visible) {
        caseMode = visible;
        findViewById(R.id.camera_case_tag_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the more panel; when showing, refreshes the selected-device count and the
     * user row first, then swaps the more icon's drawable.
     */
    private void updateMoreMenu(boolean show) {
        if (show) {
            //更新已选设备数量
            String checkedIds = Prefs.INSTANCE.getString("v10_device_checked");
            // The preference holds comma-separated ids: "a,b,c" gives 3, and an empty or missing
            // value gives 0, which leaves the label blank instead of showing "0".
            int count = TextUtils.isEmpty(checkedIds) ? 0
                    : checkedIds.split(",").length;
            if (count == 0) {
                ((TextView) findViewById(R.id.btn_more_setting_tv)).setText("");
            } else {
                ((TextView) findViewById(R.id.btn_more_setting_tv)).setText(count + "");
            }

            // The phone, avatar and logout rows appear only for a user logged in with a mobile
            // number.
            if (LoginManager.INSTANCE.hasMobile()) {
                String phone = Prefs.INSTANCE.getString("last_login_mobile");
                if (phone.length() == 11) {
                    phone = phone.replaceAll("", "*");
                }
                ((TextView) findViewById(R.id.btn_more_phone_tv)).setText(phone);
                String avatar = Prefs.INSTANCE.getString("last_login_user_avatar");
                Glide.with(this).load(avatar).placeholder(R.drawable.avatar_placeholder).transform(new CircleCrop())
                        .into(((ImageView) findViewById(R.id.btn_more_avatar_iv)));
                show(new int[]{R.id.btn_more_user_ll, R.id.btn_more_logout});
            } else {
                hide(new int[]{R.id.btn_more_user_ll, R.id.btn_more_logout});
            }
        }
        // The icon is reloaded with the selected or normal drawable, cropped to a circle like the
        // other icons.
        morePageLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        Glide.with(this)
                .load(getResources().getDrawable(show ? R.drawable.btn_more_selected : R.drawable.btn_more_normal))
                .transform(new CircleCrop())
                .into(((ImageView) findViewById(R.id.capture_more_iv)));
    }


    /**
     * Shows the device choice page first, then checks camera and microphone permissions; without a
     * network it shows a toast and opens nothing.
     */
    private void openVideoCall() {
        if (!DeviceUtils.INSTANCE.isNetworkAvailable()) {
            showToast("");
            return;
        }
        showDeviceChoice();
        checkCameraPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
    }

    /**
     * Uses the cached bound-device map if it has entries; otherwise fetches the list first and
     * opens the binding page on success, whatever the list holds, or shows the error text on
     * failure.
     */
    private void openDeviceChoice() {
        if (!DeviceUtils.INSTANCE.isNetworkAvailable()) {
            showToast("");
            return;
        }

        if (LoginManager.INSTANCE.getDeviceInfoMap().size() > 0) {
            showDeviceBinding();
        } else {
            CameraApi.getBindDeviceList(new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    showDeviceBinding();
                }

                @Override
                public void onError(String error, int errorCode) {
                    showToast("" + error);
                }
            });
        }
    }

    /**
     * 0 视频通话
     * 1 个人设置
     * @param actionId
     */
    private void handleMoreAction(int actionId) {
        // Without a mobile login, both actions open the phone login page instead.
        if (LoginManager.INSTANCE.hasMobile()) {
            if (actionId == 0) {
                openVideoCall();
            } else if (actionId == 1) {
                openDeviceChoice();
            }
        } else {
            openActivity(LoginPhoneActivity.class);
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        startUploadService();

        captureMoreIcon = findViewById(R.id.capture_more_iv);
        morePageLayout = findViewById(R.id.camera_more_page_ll);
        logoutLayout = findViewById(R.id.btn_more_logout_ll);

        cameraView = findViewById(R.id.jcameraview);
        // Passes the feature value unchanged to the camera view.
        cameraView.setFeatures(259);
        // A camera error runs the permission check again, with an empty permission array.
        cameraView.setErrorListener(new ErrorListener() {
            @Override
            public void onError() {
                checkCameraPermissions(new String[0]);
            }
        });


        cameraView.setJCameraListener(new SaveCallback() {
            @Override
            public void onImageSaved(final Bitmap bitmap, final int cameraIndex) {
                long curr = System.currentTimeMillis();
                final String prefix = "IMG_";
                final String ext = ".jpg";
                // With caseMode on and curr = 12345 the name is "CASE_IMG_12345.jpg"; with it off,
                // "IMG_12345.jpg".
                final String name = (caseMode ? "CASE_" : "") + prefix + curr + ext;
                String path = MediaFileUtils.savePhoto(bitmap, name);
                Logger.debug("拍照文件为：" + path);
                // An empty path means the photo was not saved, so there is no scan, preview or
                // upload.
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // The file is added to the media store, shown as the thumbnail, then passed to the
                // upload gate.
                MediaFileUtils.scanImage(CameraActivity.this, path);
                showCapturePreview(path);
                uploadCapturedFile(path, cameraIndex, false);
            }

            @Override
            public void onPathSaved(final String path, final int cameraIndex) {
                Logger.debug("录像文件为：" + path);
                // Videos follow the same steps as photos, with isVideo true so the upload is
                // tracked as a video.
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                showCapturePreview(path);
                MediaFileUtils.scanVideo(CameraActivity.this, path);
                uploadCapturedFile(path, cameraIndex, true);
            }
        });


        // The camera view's right button opens the photo picker.
        cameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                openPhotosPicker();
            }
        });

        setClickListeners(new View[]{captureMoreIcon, morePageLayout,
                findViewById(R.id.btn_more_case_ll),
                findViewById(R.id.camera_case_tag_layout),
                findViewById(R.id.camera_case_tag_close),
                findViewById(R.id.btn_more_video_chat_ll),
                findViewById(R.id.btn_more_setting_ll),
                findViewById(R.id.btn_more_logout),
                findViewById(R.id.btn_more_logout_confirm),
                findViewById(R.id.btn_more_logout_cancel)});

        loadMoreIcons();

        // Registered here and unregistered in onDestroy; the three @Subscribe methods receive
        // their events only in between.
        EventBus.getDefault().register(this);

        // The first camera permission check runs 200 ms later instead of inside initViews.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                checkCameraPermissions(new String[]{Manifest.permission.CAMERA});
            }
        }, 200);

    }

    /**
     * 授权回调
     *
     * @param permissions
     * @param granted
     */
    @Override
    public void onPermissionsDenied(String[] permissions, int[] granted) {
        // Shows the permission layout built from the requested permissions and their grant
        // results.
        showPermissionLayout(permissions, granted);
    }

    private void loadMoreIcons() {
        // Each row pairs an ImageView id with the drawable loaded into it.
        int[][] iconIds = {
                {R.id.capture_layout_photos, R.drawable.btn_photos},
                {R.id.image_switch, R.drawable.btn_camera},
                {R.id.capture_more_iv, R.drawable.btn_more_normal},
                {R.id.btn_more_case_iv, R.drawable.btn_more_case},
                {R.id.btn_more_video_chat_iv, R.drawable.btn_more_video},
                {R.id.btn_more_setting_iv, R.drawable.btn_more_setting}};
        // One CircleCrop instance is shared by all six loads.
        CircleCrop bitmapTransform = new CircleCrop();
        for (int[] iconId : iconIds) {
            Glide.with(this).load(getResources().getDrawable(iconId[1])).transform(bitmapTransform)
                    .into(((ImageView) findViewById(iconId[0])));
        }
    }

    private void showCapturePreview(String path) {
        File file = new File(path);
        // A path whose file no longer exists leaves the current thumbnail unchanged.
        if (!file.exists()) {
            return;
        }
        Glide.with(this).load(Uri.fromFile(file)).transform(new CircleCrop())
                .into((ImageView) findViewById(R.id.capture_layout_photos));
    }

    private void uploadCapturedFile(String path, int cameraIndex, boolean isVideo) {
        Logger.debugLog("isVideo:" + isVideo + "  -> " + path);
        // An upload needs, in order, a mobile login, a login type other than 0 and a network; any
        // missing step stops it.
        if (LoginManager.INSTANCE.hasMobile()) {

            LoginManager.INSTANCE.getDeviceInfos();
            if (LoginManager.INSTANCE.getLoginType() == 0) {
                //没有绑定设备
                if (!loginTipShown) {
                    loginTipShown = true;
                    showToast("点击更多-个人设置-进行绑定设备，再来上传图片");
                }
                return;
            }

            if (!DeviceUtils.INSTANCE.isNetworkAvailable()) {
                showToast("");
            } else {
                // The first argument is 1 for a video and 0 for a photo.
                Analytics.INSTANCE.trackUpload(isVideo ? 1 : 0, 1);
                // Each capture is uploaded alone, as a one-element array.
                uploadFiles(new String[]{path});
            }
        } else {
            Logger.debug("没有登录，不上传 " + path);
        }
    }

    boolean loginTipShown = false;

    @Override
    public void onBackPressed() {
        if (morePageLayout.getVisibility() == View.VISIBLE) {
            if (logoutLayout.getVisibility() == View.VISIBLE) {
                ViewUtils.INSTANCE.hide(logoutLayout);
            } else {
                updateMoreMenu(false);
            }
        } else if (deviceChoiceFragment != null) {
            hideDeviceChoice();
        } else if (deviceBindingFragment != null) {
            hideDeviceBinding();
        } else if (cameraView.controller.isIdle()) {
            super.onBackPressed();
        }

    }

    private long lastActionTime = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrtcCallBeanEvent(TRTCCallBeanEvent event) {
        if (!LoginManager.INSTANCE.getLoginSuccess()) {
            showToast("视频通话不可用");
            return;
        }
        // Removing the sticky event stops EventBus from delivering the same bean again to a later
        // registration.
        EventBus.getDefault().removeStickyEvent(TRTCCallBeanEvent.class);
        TRTCCallBean callBean = event.getBean();
        Logger.debugLog("onTrtcCallBeanEvent event: " + callBean);
        // Closes the device choice page, then fills in the peer's name and avatar before dialing
        // the bean's user ids as a video call.
        hideDeviceChoice();
        onCallBeanReady(callBean);

        Analytics.INSTANCE.trackVoipCall();

        TRTCCalling.sharedInstance(getApplicationContext()).call(callBean.getMUserIDs(), TRTCCalling.TYPE_VIDEO_CALL);
    }

    /**
     * 处理关闭页面、调整预览大小等动作事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionTypeEvent(ActionTypeEvent event) {
        Logger.debugLog("onDismissFragment event: " + event.getType());
        if (event.getType() == ActionTypeEvent.ActionType.TYPE_CLOSE_DEVICE_BINDING_FRAGMENT) {
            hideDeviceBinding();
        }
        if (event.getType() == ActionTypeEvent.ActionType.TYPE_CLOSE_TRTC_DEVICE_CHOICE_FRAGMENT) {
            hideDeviceChoice();
        }
        if (event.getType() == ActionTypeEvent.ActionType.TYPE_CHANGE_CHANGE_CAMERA_SIZE) {
            resizePreviewToCover();
        }
        if (event.getType() == ActionTypeEvent.ActionType.TYPE_CLOSE_CAMERA_ACTIVITY) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCallNoResp(TRTCCallNoRespEvent event) {
        int friendId = event.getUserId();
        Logger.debugLog("onVideoCallNoResp event: " + friendId);
        SparseArray<DeviceInfo> deviceInfoMap = LoginManager.INSTANCE.getDeviceInfoMap();
        for (int i = 0; i < deviceInfoMap.size(); i++) {
            DeviceInfo info = deviceInfoMap.valueAt(i);
            if (friendId == info.getFriendId()) {
                Logger.debug(info + "");
                CameraApi.notifyVideoNotConnect(
                        friendId, LoginManager.INSTANCE.getUserName(), LoginManager.INSTANCE.getUserAvatar()
                );
                return;
            }
        }
    }

    /**
     * After 100 ms, sizes the local preview to the cover image and fits the large video container
     * to a 9:16 frame around that size.
     */
    private void resizePreviewToCover() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    View previewView = findViewCached(R.id.camera_cover_iv);
                    //通知cover重置自己大小
                    previewView.measure(0, 0);
                    int measureHeight = previewView.getMeasuredHeight() > previewView.getHeight() ?
                            previewView.getMeasuredHeight() :
                            previewView.getHeight();
                    int measureWidth = previewView.getMeasuredWidth() > previewView.getWidth() ?
                            previewView.getMeasuredWidth() :
                            previewView.getWidth();
                    previewView = findViewCached(R.id.local_preview_fl);
                    ViewGroup.LayoutParams surfaceParams = previewView
                            .getLayoutParams();
                    surfaceParams.width = measureWidth;
                    surfaceParams.height = measureHeight;
                    previewView.setLayoutParams(surfaceParams);

                    previewView = findViewCached(R.id.big_videoview_container);
                    ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
                    Size SIZE_9_16 = new Size(540, 960);
                    // Integer cross-multiplication compares width/height with 9/16. For 1080x1600,
                    // 960*1080 = 1036800 > 540*1600 = 864000, so the width stays 1080 and the
                    // height becomes 1080*960/540 = 1920. For 1080x2400, 1036800 < 1296000, so the
                    // height stays 2400 and the width becomes 2400*540/960 = 1350. The division
                    // truncates.
                    if ((SIZE_9_16.height * measureWidth) > (SIZE_9_16.width * measureHeight)) {     //如果cover区域宽高比大于9：16，铺满宽度，cover的高 = 布局宽 * 16 / 9。
                        layoutParams.width = measureWidth;
                        layoutParams.height = measureWidth * SIZE_9_16.height / SIZE_9_16.width;
                    } else {                                        //否则铺满高度，cover的高 = 布局高，cover的宽 = 布局高 * 9 / 16。
                        layoutParams.width = measureHeight * SIZE_9_16.width / SIZE_9_16.height;
                        layoutParams.height = measureHeight;
                    }
                    previewView.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The camera resumes before the tip and the preview resize, which runs on every resume.
        super.onResume();
        cameraView.onResume();

        showFirstTipIfNeeded();

        resizePreviewToCover();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.logCallerLocation();
        // Pauses the camera view after the base pause.
        cameraView.onPause();

    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopUploadService();
        cameraView.release();
        super.onDestroy();
    }


    @Override
    public void applyImmersionBar() {
        // Transparent status bar with dark text, and a white navigation bar with dark icons.
        ImmersionBar.with(this)
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true)
                .init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    public void openPhotosPicker() {
        // The picker slides in from the top while this screen stays in place.
        Bundle transitionBundle = ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_top, R.anim.slide_noanim).toBundle();
        Intent intent = new Intent(this, PhotosPickerActivity.class);
        startActivity(intent, transitionBundle);
    }

    private void showFirstTipIfNeeded() {
        // The flag defaults to true, so the first run clears the tip in a posted task and later
        // runs clear it at once; both branches set an empty tip.
        if (Prefs.INSTANCE.getBoolean("first_show_tips", true)) {
            post(() -> clearTip());
        } else {
            cameraView.setTip("");
        }
        // Written on every resume, so only the first resume ever takes the posted branch.
        Prefs.INSTANCE.putBoolean("first_show_tips", false);
    }

    private void clearTip() {
        cameraView.setTip("");
    }

    @Override
    protected void onCallBeanReady(TRTCCallBean callBean) {
        if (callBean != null) {
            SparseArray<DeviceInfo> deviceInfoMap = LoginManager.INSTANCE.getDeviceInfoMap();
            String sponsorId = callBean.getMSponsorID();
            /**
             * 获取通话对方信息
             */
            int userId = Integer.parseInt(
                    callBean.getMUserIDs().size() > 0 ? callBean.getMUserIDs().get(0) : sponsorId
            );
            /**
             * 在已绑定设备中找到对方时，显示其昵称和头像
             */
            for (int i = 0; i < deviceInfoMap.size(); i++) {
                // Stops at the first device whose friend id matches; with no match the bean keeps
                // its own name and icon.
                if (userId == deviceInfoMap.valueAt(i)
                        .getFriendId()) {
                    callBean.setMV10UserName(deviceInfoMap.valueAt(i)
                                                     .fetchNick());
                    callBean.setMV10UserIconUrl(deviceInfoMap.valueAt(i)
                                                        .getFriendAvatar());
                    break;
                }
            }
        }
        cameraView.setCallBean(callBean);
    }

    private void showDeviceChoice() {
        // A new fragment is made on each call, and the container is made visible before the
        // replace commits.
        deviceChoiceFragment = new TrtcDeviceChoiceFragment();
        show(new int[]{R.id.fragment_container});
        beginFragmentTransaction()
                .replace(R.id.fragment_container, deviceChoiceFragment)
                .commit();
    }

    private void hideDeviceChoice() {

        // Does nothing when no page is open. Otherwise the fragment is removed now, and the
        // container is hidden and the field cleared 300 ms later.
        if (deviceChoiceFragment != null) {
            beginFragmentTransaction()
                    .remove(deviceChoiceFragment)
                    .commit();

        } else {
            return;
        }
        getHandler().postDelayed(
                () -> onDeviceChoiceHidden(),
                300
        );
    }

    /**
     * Runs after the delay, so deviceChoiceFragment stays non-null until then.
     */
    private void onDeviceChoiceHidden() {
        hide(new int[]{R.id.fragment_container});
        deviceChoiceFragment = null;
    }


    private void showDeviceBinding() {
        // The fragment is created and committed in a posted runnable, not inline; openDeviceChoice
        // also calls this from the network callback.
        post(new Runnable() {
            @Override
            public void run() {
                deviceBindingFragment = new DeviceBindingFragment();
                show(new int[]{R.id.fragment_container});
                beginFragmentTransaction()
                        .replace(R.id.fragment_container, deviceBindingFragment)
                        .commit();
            }
        });
    }

    private void hideDeviceBinding() {
        // Same removal and 300 ms delayed cleanup as hideDeviceChoice, for the binding page.
        if (deviceBindingFragment != null) {
            beginFragmentTransaction()
                    .remove(deviceBindingFragment)
                    .commit();
        } else {
            return;
        }

        getHandler().postDelayed(
                () -> onDeviceBindingHidden(),
                300
        );
    }

    private void onDeviceBindingHidden() {
        hide(new int[]{R.id.fragment_container});
        deviceBindingFragment = null;
    }

    private FragmentTransaction beginFragmentTransaction() {
        // The same no-movement animation is used for enter, exit, pop-enter and pop-exit.
        return getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.slide_noanim, R.anim.slide_noanim, R.anim.slide_noanim, R.anim.slide_noanim
        );
    }


    /**
     * Set when the service connects; cleared when the binder dies. uploadFiles calls it directly.
     */
    private CloudUploadSender cloudUploadBinder;

    private void startUploadService() {
        // startService keeps the service running apart from the binding; bindService with
        // BIND_AUTO_CREATE gives the binder through uploadServiceConnection.
        startService(new Intent(this, CloudUploadService.class));
        bindService(new Intent(this, CloudUploadService.class), uploadServiceConnection, BIND_AUTO_CREATE);
    }

    private void stopUploadService() {
        // The progress callback is unregistered only while the binder is alive, then the
        // connection is unbound; the started service is not stopped here.
        if (cloudUploadBinder != null && cloudUploadBinder.asBinder().isBinderAlive()) {
            try {
                cloudUploadBinder.unregister(uploadCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindService(uploadServiceConnection);
    }

    IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        // When the service process dies, the link is removed, the binder cleared, and the service
        // started and bound again.
        @Override
        public void binderDied() {
            Logger.logDebug("CameraActivity", "binderDied");
            if (cloudUploadBinder != null) {
                cloudUploadBinder.asBinder().unlinkToDeath(this, 0);
                cloudUploadBinder = null;
            }
            startUploadService();
        }
    };

    ServiceConnection uploadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Wraps the raw IBinder, watches it for death, then registers the progress callback; a
            // RemoteException here is only printed.
            cloudUploadBinder = CloudUploadSender.CloudUploadSenderStub.asInterface(service);
            try {
                cloudUploadBinder.asBinder().linkToDeath(deathRecipient, 0);
                cloudUploadBinder.register(uploadCallback);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }


    };

    /**
     * Written by updateProgress and read by playUploadDoneAnimation, so a delayed animation can
     * tell whether a new upload began in the meantime.
     */
    boolean uploadFinished = false;
    private CloudUploadReceiver uploadCallback = new CloudUploadReceiver.CloudUploadReceiverStub() {
        @Override
        public void onProgress(CloudUploadProgressModel model) throws RemoteException {
            Logger.logDebug("CameraActivity", "CameraActivity onMessageReceived: " + model.toString());
            post(() -> {
                updateProgress(model);
            });
        }

        private void updateProgress(CloudUploadProgressModel model) {

            int totalFileNum = model.getFileCount();
            // A file count of 0 is treated as a failed upload. The toast shows only while the
            // screen is resumed, and its text depends on the network state; the badge is then
            // hidden.
            if (totalFileNum == 0) {
                uploadFinished = true;

                if (isResumed()) {
                    if (DeviceUtils.INSTANCE.isNetworkAvailable()) {
                        showToast("上传文件失败");
                    } else {
                        showToast("上传文件失败：没有网络");
                    }
                }

                ViewUtils.INSTANCE.hide(findViewCached(R.id.camera_upload_progress_ll));
                Logger.debugLog("收到的数据为空时，不显示进度条。");
                return;
            }

            // With currentIndex 2 of 3 the badge reads "2/3" with a spinner. With 3 of 3 it reads
            // "3/3" with the done icon, and the fly-out runs 2500 ms later.
            int uploadFinishedNum = model.getCurrentIndex();
            boolean isUploadFinished = uploadFinishedNum == totalFileNum;
            String progressText;
            if (isUploadFinished) {
                progressText = "" + uploadFinishedNum + "/" + totalFileNum;
                ViewUtils.INSTANCE.show(findViewCached(R.id.camera_upload_done_iv));
                ViewUtils.INSTANCE.hide(findViewCached(R.id.camera_upload_doing_pb));
                uploadFinished = true;
                postDelayed(this::onAllUploaded, 2500);
            } else {
                progressText = "" + uploadFinishedNum + "/" + totalFileNum;
                ViewUtils.INSTANCE.show(findViewCached(R.id.camera_upload_doing_pb));
                ViewUtils.INSTANCE.hide(findViewCached(R.id.camera_upload_done_iv));
                uploadFinished = false;
            }
            ((LandscapeTextView) findViewCached(R.id.camera_upload_progress_tv)).setText(progressText);

            // Alpha is reset because the done animation fades this container to 0.
            findViewCached(R.id.camera_upload_progress_ll).setAlpha(1);
            ViewUtils.INSTANCE.show(findViewCached(R.id.camera_upload_progress_ll));
        }

        private void onAllUploaded() {
            playUploadDoneAnimation();
        }
    };

    private void playUploadDoneAnimation() {
        // Skipped when a newer progress update set the flag back to false within the 2500 ms
        // delay.
        if (!uploadFinished) {
            return;
        }

        findViewCached(R.id.camera_upload_progress_ll).setAlpha(1);
        int[] location = new int[2];
        int[] doneLocation = new int[2];
        // Window positions place the flying icon on the done icon horizontally, with its vertical
        // position taken relative to the local preview's top.
        findViewCached(R.id.local_preview_fl).getLocationInWindow(location);
        findViewCached(R.id.camera_upload_done_iv).getLocationInWindow(doneLocation);

        View doneIv = findViewCached(R.id.camera_upload_done_anim_iv);
        ViewUtils.INSTANCE.show(doneIv);
        doneIv.setX(doneLocation[0]);
        doneIv.setY(doneLocation[1] - location[1]);

        // Moves the icon from the done icon's x to the screen width while it fades out.
        ObjectAnimator doneIvMovX = ObjectAnimator.ofFloat(doneIv, "translationX", doneLocation[0],
                                                           CameraConfig.getScreenWidth(this)
        );

        ObjectAnimator doneIvAlpha = ObjectAnimator.ofFloat(doneIv, "alpha", 1f, 0f);
        // Keyframes 1, 0, 0, 0 spread over 800 ms fade the badge out in the first third, then keep
        // it invisible to the end.
        ObjectAnimator containerAlpha = ObjectAnimator.ofFloat(findViewCached(R.id.camera_upload_progress_ll), "alpha", 1f, 0f,
                                                               0f, 0f
        );

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(800);
        animationSet.playTogether(doneIvMovX, doneIvAlpha, containerAlpha);
        animationSet.start();
    }

    private void uploadFiles(String[] paths) {
        try {
            // The case flag is sent as byte 1 when caseMode is on and 0 otherwise; a
            // RemoteException is only printed.
            cloudUploadBinder.startUpload(new CloudUploadModel(paths, (byte) (caseMode ? 1 : 0)));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
}
