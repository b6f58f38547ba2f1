/*
 * Runs a multi-party TRTC video call laid out as one big slot and a column of small items.
 * initViews requests missing permissions and runs again from onRequestPermissionsResult once all
 * are granted; it then reads meetingId, starts the local preview and enters the room. RoomListener
 * callbacks create small items for remote users and toggle their avatar masks and muted-audio
 * icons, and tapping a small item swaps its video with the big one. videoViews, remoteUserIds and
 * mainUserId are shared by all these paths. leaveRoom tears the SDK down, ends the meeting on the
 * server and finishes.
 */
package com.obdarex.homecamera.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.obdarex.ShadowLayout;
import com.obdarex.common.util.Analytics;
import com.obdarex.common.util.DimenUtils;
import com.obdarex.common.util.Logger;
import com.obdarex.homecamera.R;
import com.obdarex.homecamera.api.CameraApi;
import com.obdarex.homecamera.util.LoginManager;
import com.tencent.liteav.TXLiteAVCode;
import com.tencent.liteav.basic.UserModelManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.trtccalling.model.impl.UserModel;
import com.tencent.liteav.trtccalling.model.impl.base.CallingInfoManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

public class ChatActivity extends BaseActivity {
    /**
     * Matches the permission request from checkPermissions to its result callback.
     */
    private static final int REQUEST_PERMISSION_CODE = 4096;

    /**
     * Every remote view is started, stopped and given render params with this same stream type.
     */
    private int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL;

    private TXCloudVideoView localVideoView;
    /**
     * User whose video sits in the big slot: the local user after enterRoom, the tapped user after
     * a swap, and the local user again when the main remote user leaves.
     */
    private String mainUserId;

    private TRTCCloud trtcCloud;
    private LinearLayout bigContainer;
    private LinearLayout smallContainer;

    /**
     * Integer rather than int, so null means initViews never read an id; endMeeting relies on
     * this.
     */
    private Integer meetingId;

    private boolean micMuted = false;
    private boolean cameraOff = false;
    /**
     * Granted results counted for the current request; reset to 0 after each result so a repeat
     * request starts fresh.
     */
    protected int permissionGrantedCount = 0;
    /**
     * Remote users in entry order; a user is added once by addRemoteUser and dropped in
     * onRemoteUserLeaveRoom before its item is removed.
     */
    private List<String> remoteUserIds = new ArrayList<String>();
    /**
     * Avatar url per user id; a missing entry loads as an empty url.
     */
    private HashMap<String, String> avatarUrls = new HashMap<String, String>();
    /**
     * Render view per user id, the local user included; click handling finds a user by comparing
     * views by identity against these values.
     */
    private HashMap<String, TXCloudVideoView> videoViews = new HashMap<String, TXCloudVideoView>();

    private ImageView cameraButton;
    private ImageView micButton;
    private TextView exitButton;

    @Override
    public void applyImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.black)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.black)
                .navigationBarDarkIcon(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();

    }

    @Override
    public void initViews() {
        // When permissions are missing they are requested and nothing is set up;
        // onPermissionsGranted calls this method again.
        if (checkPermissions()) {
            bigContainer = findViewById(R.id.chat_big_ll);
            smallContainer = findViewById(R.id.chat_small_ll);

            cameraButton = findViewById(R.id.chat_camera_iv);
            micButton = findViewById(R.id.chat_mic_iv);
            exitButton = findViewById(R.id.chat_exit_tv);
            setClickListeners(cameraButton, micButton, exitButton);

            localVideoView = findViewById(R.id.trtc_video_view);
            // A missing extra falls back to 0, which is rejected as an invalid room before any SDK
            // call.
            meetingId = getIntent().getIntExtra("meetingId", 0);
            if (meetingId == 0) {
                showToast("无效房间");
                finish();
                return;
            }

            // The numeric id becomes the string room id, e.g. 1234 becomes "1234".
            enterRoom("" + meetingId, LoginManager.INSTANCE.getUserId());
            refreshCamera();
            refreshMic();

            // 默认 自己的头像
            avatarUrls.put(LoginManager.INSTANCE.getUserId(), LoginManager.INSTANCE.getUserAvatar());
        }
    }

    private void loadAvatar(ImageView imageView, String url) {
        if (url == null) url = "";
        Glide.with(imageView).load(url)
                .placeholder(R.color.color_photo_placeholder).into(imageView);
    }

    /**
     * The local user's url is cached by initViews; other users are looked up, and the images are
     * shown even on failure, then with whatever url is cached, possibly none.
     */
    private void showAvatar(ViewGroup parent, String userId) {
        if (isMe(userId)) {
            // 当前用户的头像直接显示
            showAvatarImages(parent, userId);
        } else {
            // 其他用户先获取头像再显示
            fetchUserAvatar(userId, new AvatarCallback() {
                public void onSuccess(String url) {
                    log("avatar: " + userId + " >> " + url);
                    avatarUrls.put(userId, url);
                    showAvatarImages(parent, userId);
                }

                public void onFailed() {
                    showAvatarImages(parent, userId);
                }
            });
        }
    }

    private void showAvatarImages(ViewGroup parent, String userId) {
        String avatarUrl = avatarUrls.get(userId);
        loadAvatar(parent.findViewById(R.id.living_avatar_bg_iv), avatarUrl);
        loadAvatar(parent.findViewById(R.id.living_action_avatar_iv), avatarUrl);
        // The blur view is set up half a second after the image loads begin.
        postDelayed(() -> blurAvatar(parent), 500);
    }

    private void blurAvatar(ViewGroup parent) {
        setupBlur(parent.findViewById(R.id.living_avatar_bv));
    }

    /**
     * Blurs the content of the view's parent with radius 5 under a semi-transparent black overlay;
     * auto update is off, so the blur is not redrawn as that content changes.
     */
    private void setupBlur(BlurView targetView) {
        // 毛玻璃效果
        targetView.setupWith((ViewGroup) targetView.getParent())
                .setBlurRadius(5f)
                .setOverlayColor(Color.parseColor("#88000000"))
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurAutoUpdate(false);
    }

    private void refreshCamera() {
        post(() -> updateCameraView());
        log("相机开关：" + !cameraOff);
    }

    private void updateCameraView() {
        cameraButton.setBackground(
                cameraButton.getResources().getDrawable(
                        cameraOff ? R.drawable.voip_video_off : R.drawable.voip_video_on, null));
        // The item that holds the local view: bigContainer's until a swap moves it to a small one.
        ViewGroup parent = (ViewGroup) localVideoView.getParent().getParent();
        // With the camera off the item's avatar mask is shown in place of the preview; it is
        // hidden when the camera is on.
        parent.findViewById(R.id.living_avatar_mask_cl)
                .setVisibility(cameraOff ? View.VISIBLE: View.GONE);
        // Reloads the local avatar into whichever item now holds the local view.
        showAvatarImages(parent, LoginManager.INSTANCE.getUserId());
    }

    private void refreshMic() {
        post(() -> updateMicView());
        log("静音切换: " + micMuted);
    }

    private void updateMicView() {
        micButton.setBackground(
                micButton.getResources().getDrawable(
                        micMuted ? R.drawable.voip_mic_off : R.drawable.voip_mic_on, null));
    }

    @Override
    public void onClick(View view) {
        log("onClick: " + view);
        super.onClick(view);
        switch (view.getId()) {
            case R.id.chat_camera_iv:
                toggleCamera();
                break;
            case R.id.chat_mic_iv:
                toggleMic();
                break;
            case R.id.chat_exit_tv:
                leaveRoom();
                break;
            // Taps land on the overlay of a small item; its sibling video view is matched against
            // videoViews by identity to find the user, and the loop returns after the first match.
            // After a swap the big item's overlay has no listener, so taps there do nothing.
            case R.id.trtc_video_click_view:
                View parent = (View) view.getParent();
                TXCloudVideoView videoView = parent.findViewById(R.id.trtc_video_view);
                for (String clickedUserId : videoViews.keySet()) {
                    TXCloudVideoView userVideoView = videoViews.get(clickedUserId);
                    if (userVideoView == videoView) {
                        swapLivePosition(clickedUserId, videoView);
                        return;
                    }
                }
                break;
        }
    }

    private void swapLivePosition(String userId, TXCloudVideoView target) {
        log("changeLivePosition:" + userId + " > " + mainUserId + " >> isMe:" + isMe(userId));
        try {
            // Names give positions before the swap: shadowLayoutBig is the video block now in the
            // big slot and shadowLayoutSmall the tapped one; each root is the item that holds it.
            ShadowLayout shadowLayoutBig = bigContainer.findViewById(R.id.trtc_video_view_sl);
            ViewGroup layoutBig = (ViewGroup) shadowLayoutBig.getParent();
            ShadowLayout shadowLayoutSmall = (ShadowLayout) target.getParent();
            ViewGroup layoutSmall = (ViewGroup) shadowLayoutSmall.getParent();

            // 交换布局位置. Each video goes in first, so its item's avatar mask stays on top.
            layoutBig.removeView(shadowLayoutBig);
            layoutSmall.removeView(shadowLayoutSmall);
            layoutBig.addView(shadowLayoutSmall, 0);
            layoutSmall.addView(shadowLayoutBig, 0);

            View clickView = shadowLayoutBig.findViewById(R.id.trtc_video_click_view);
            // The block moving to a small item becomes tappable and the one moving to the big slot
            // loses its listener, so only small items trigger swaps.
            setClickListeners(clickView);

            clickView = shadowLayoutSmall.findViewById(R.id.trtc_video_click_view);
            clickView.setOnClickListener(null);

            // 保持整个主控容器在底层
            if (isMe(mainUserId)) {
                // The local user's block has just left the big slot, so the item now holding it
                // moves to index 0 of its container; removeRemoteUser relies on that.
                ViewGroup parent = (ViewGroup) layoutSmall.getParent();
                parent.removeView(layoutSmall);
                parent.addView(layoutSmall,0);
            }

            // 设置音量图标大小
            ImageView smallAudioIcon = shadowLayoutSmall.findViewById(R.id.chat_item_audio_iv);
            // shadowLayoutSmall now sits in the big slot, so its icon gets the large size, and the
            // other block the small size.
            setAudioIconSize(smallAudioIcon, true);

            ImageView bigAudioIcon = shadowLayoutBig.findViewById(R.id.chat_item_audio_iv);
            setAudioIconSize(bigAudioIcon, false);

            // Updated only after every move succeeds; an exception leaves mainUserId unchanged and
            // is only printed.
            mainUserId = userId;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAudioIconSize(ImageView imageView, boolean isBig){
        final int smallSize = 28, bigSize = 48;
        final int smallMargin = 10, bigMargin = 20;
        // Sizes and margins are in dp, e.g. the big icon is 48dp square with 20dp right and bottom
        // margins, converted to pixels for the current density.
        int size = DimenUtils.INSTANCE.dpToPx(this, isBig ? bigSize : smallSize);
        int margin = DimenUtils.INSTANCE.dpToPx(this, isBig ? bigMargin : smallMargin);
        // The existing params object is edited in place; the cast requires the icon's parent to be
        // a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.width = size;
        params.height = size;
        params.rightMargin = margin;
        params.bottomMargin = margin;
    }

    private void toggleCamera() {
        // Turning off stops the preview; turning on restarts it into localVideoView wherever that
        // view now sits.
        cameraOff = !cameraOff;
        if (cameraOff) {
            trtcCloud.stopLocalPreview();
        } else {
            trtcCloud.startLocalPreview(true, localVideoView);
        }
        refreshCamera();
    }

    private void toggleMic() {
        boolean newStatus = !micMuted;
        // The SDK is told first and the flag follows, so micMuted records the state last
        // requested.
        trtcCloud.muteLocalAudio(newStatus);
        micMuted = newStatus;
        refreshMic();
    }

    private void enterRoom(String strRoomId, String userId) {
        // Paired with endVoipCallingEvent in leaveRoom.
        Analytics.INSTANCE.startVoipCallingEvent();

        trtcCloud = TRTCCloud.sharedInstance(this.getApplicationContext());
        // All room events from the shared TRTC instance reach RoomListener, which updates this
        // activity's items.
        trtcCloud.setListener(new RoomListener(this));

        TRTCCloudDef.TRTCParams param = new TRTCCloudDef.TRTCParams();
        param.sdkAppId = 0; // TRTC SDKAppID
        param.userId = userId;
        param.strRoomId = strRoomId;
        param.userSig = UserModelManager.getInstance().getUserModel().userSig;

        // As an anchor in the live scene the user publishes local audio and video rather than only
        // watching.
        param.role = TRTCCloudDef.TRTCRoleAnchor;

        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        TXBeautyManager manager = trtcCloud.getBeautyManager();
        manager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNature);
        manager.setBeautyLevel(6);

        // Encodes 480x270 landscape at 25 fps and 350 kbps; enableAdjustRes lets the SDK lower the
        // resolution when bandwidth drops.
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270;
        encParam.videoFps = 25;
        encParam.videoBitrate = 350;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        encParam.enableAdjustRes = true;
        trtcCloud.setVideoEncoderParam(encParam);

        // Preview and audio capture start before enterRoom, so the local view is live when the
        // room is joined.
        trtcCloud.startLocalPreview(true, localVideoView);
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
        trtcCloud.enterRoom(param, TRTCCloudDef.TRTC_APP_SCENE_LIVE);


        log("enterRoom " + strRoomId + " " + userId);
        // Registers the local view so a tap-swap can find the local user, who starts as the main
        // user.
        videoViews.put(userId, localVideoView);
        mainUserId = userId;
    }

    /**
     * A second call skips SDK teardown because trtcCloud is null, but the call tracking and endMeeting run
     * again.
     */
    private void leaveRoom() {
        log("exitRoom");
        if (trtcCloud != null) {
            trtcCloud.stopLocalAudio();
            trtcCloud.stopLocalPreview();
            trtcCloud.exitRoom();
            trtcCloud.setListener(null);
        }
        // Clearing trtcCloud keeps onDestroy from exiting the room a second time.
        trtcCloud = null;

        Analytics.INSTANCE.endVoipCallingEvent();

        endMeeting();

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed without exit or back (rotation, the system): the room is left here, which
        // also releases the camera and microphone.
        if (trtcCloud != null) {
            trtcCloud.exitRoom();
            trtcCloud.setListener(null);
        }
    }

    /**
     * Creates the item on first use and restarts rendering for a known user. Returns the item
     * root, the video view's grandparent. isClose goes on to addRemoteUser.
     */
    private ConstraintLayout getRemoteItemLayout(String userId, boolean isClose) {
        TXCloudVideoView videoView = videoViews.get(userId);
        if (videoView == null) {
            addRemoteUser(userId, isClose);
            videoView = videoViews.get(userId);
        } else {
            // For an existing user, each mute or status event restarts rendering into its view.
            trtcCloud.startRemoteView(userId, streamType, videoView);
        }
        // The cast assumes the chat_item root is a ConstraintLayout.
        ViewGroup videoLayout = (ViewGroup) videoView.getParent();
        return (ConstraintLayout) videoLayout.getParent();
    }

    private void setRemoteAudioMuted(String userId, boolean isClose) {
        try {
            // A close event for an unknown user is dropped, while an open event for one creates
            // its item.
            if (isClose && !remoteUserIds.contains(userId)) {
                return;
            }
            log("remoteAudio 0:" + userId + " > disable:" + isClose);
            // Passing false creates a new item with its avatar mask visible.
            ConstraintLayout layout = getRemoteItemLayout(userId, false);
            View view = layout.findViewById(R.id.chat_item_audio_iv);
            // 如果否定音量是否开启，则需要显示音量图标，表示没有声音
            view.setVisibility(isClose ? View.VISIBLE : View.GONE);
            log("remoteAudio 1:" + userId + " > disable:" + isClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRemoteVideoMuted(String userId, boolean isClose) {
        try {
            if (isClose && !remoteUserIds.contains(userId)) {
                return;
            }
            log("remoteVideo 0:" + userId + " > disable:" + isClose);
            // Passing true creates a new item with its mask hidden; the line below then sets it
            // from isClose anyway.
            ConstraintLayout layout = getRemoteItemLayout(userId, true);
            View view = layout.findViewById(R.id.living_avatar_mask_cl);
            view.setVisibility(isClose ? View.VISIBLE : View.GONE);
            log("remoteVideo 1:" + userId + " > disable:" + isClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isMe(String userId) {
        // Null-tolerant comparison with the logged-in user's id.
        return TextUtils.equals(userId, LoginManager.INSTANCE.getUserId());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaves the room after the default back handling; leaveRoom also finishes.
        leaveRoom();
    }

    private void log(String msg) {
        Logger.debug("ChatActivity: " + msg);
    }

    private void addRemoteUser(String userId, boolean isClose) {
        // A duplicate only restarts rendering for all remote users.
        if (remoteUserIds.contains(userId)) {
            log("用户已存在：" + userId);
            refreshRemoteViews();
            return;
        }
        remoteUserIds.add(userId);
        log("0 用户进入：" + userId + " -> isMe:" + isMe(userId));

        // Inflated with smallContainer for layout params but attached below with a fixed 100dp
        // height and 10dp bottom margin.
        View view = getLayoutInflater().inflate(R.layout.chat_item, smallContainer, false);
        log("1 用户进入：" + userId + " -> isMe:" + isMe(userId));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.INSTANCE.dpToPx(100F));
        params.bottomMargin = DimenUtils.INSTANCE.dpToPx(10F);
        smallContainer.addView(view, params);
        TXCloudVideoView videoView = view.findViewById(R.id.trtc_video_view);
        // Registers the view; the mask is then set inverse to isClose: true hides it, false shows
        // it.
        videoViews.put(userId, videoView);

        // 设置默认关闭的视频和点击
        view.findViewById(R.id.living_avatar_mask_cl).setVisibility(isClose ? View.GONE : View.VISIBLE);
        View activeClick = view.findViewById(R.id.trtc_video_click_view);
        setClickListeners(activeClick);

        showAvatar((ViewGroup) view, userId);
        refreshRemoteViews();
    }

    private void refreshRemoteViews() {
        // With remote users present, each is rendered again in fill mode; with none, every small
        // item is removed from the last index down, e.g. 3 children go at indexes 2, 1 and 0.
        if (remoteUserIds.size() > 0) {
            for (int i = 0; i < remoteUserIds.size(); i++) {
                if (i < remoteUserIds.size() && !TextUtils.isEmpty(remoteUserIds.get(i))) {
                    String userId = remoteUserIds.get(i);
                    trtcCloud.startRemoteView(userId, streamType, videoViews.get(userId));
                    TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
                    params.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
                    trtcCloud.setRemoteRenderParams(userId, streamType, params);
                    log("遍历渲染：" + userId);
                }
            }
        } else {
            for (int i = smallContainer.getChildCount(); i > remoteUserIds.size(); i--) {
                smallContainer.removeView(smallContainer.getChildAt(i - 1));
                log("删除remoteAAA " + i);
            }
        }
    }

    /**
     * When the main user leaves, the first small item's video moves into the big slot and that
     * item is dropped. That item holds the local user's video (a swap away from the local user
     * moves its item to index 0), so the local user is the main one again.
     */
    private void removeRemoteUser(String userId) {
        log("用户离开：" + userId + " -> isMe:" + isMe(userId));
        if (TextUtils.equals(mainUserId, userId)) {
            ViewGroup layoutSmall = (ViewGroup) smallContainer.getChildAt(0);
            ShadowLayout shadowLayoutSmall = layoutSmall.findViewById(R.id.trtc_video_view_sl);
            layoutSmall.removeView(shadowLayoutSmall);
            smallContainer.removeView(layoutSmall);

            ViewGroup layoutBig = bigContainer.findViewById(R.id.chat_item_cl);
            // The leaving user's block is dropped from the big item and the local block takes
            // index 0, under the avatar mask.
            layoutBig.removeView(layoutBig.findViewById(R.id.trtc_video_view_sl));
            layoutBig.addView(shadowLayoutSmall, 0);
            videoViews.remove(userId);
            mainUserId = LoginManager.INSTANCE.getUserId();
            // The big item's mask showed the leaving user; it now follows the local camera.
            refreshCamera();

            // The block now in the big slot came from a small item, so its audio icon is enlarged.
            ImageView audioIcon = bigContainer.findViewById(R.id.chat_item_audio_iv);
            setAudioIconSize(audioIcon, true);
        } else {
            // For a user in a small item, its item root, the video view's grandparent, is removed
            // from smallContainer.
            TXCloudVideoView videoView = videoViews.remove(userId);
            ViewGroup layout = (ViewGroup) videoView.getParent();
            smallContainer.removeView((View) layout.getParent());
        }
    }

    // 通话所需权限
    protected boolean checkPermissions() {
        // Below API 23 permissions are granted at install, so the check is skipped and true
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // All missing permissions go in one request; false tells initViews to stop until the
            // result arrives.
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        REQUEST_PERMISSION_CODE);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Every entry must be granted; e.g. two of three granted gives 2 != 3 and the call
            // fails with a toast.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    permissionGrantedCount++;
                }
            }
            // If the request is interrupted, both arrays are empty, the counts match, and
            // initViews just checks again.
            if (permissionGrantedCount == permissions.length) {
                onPermissionsGranted();
            } else {
                showToast("用户没有允许需要的权限，加入通话失败");
            }
            permissionGrantedCount = 0;
        }
    }

    public void onPermissionsGranted() {
        initViews();
    }

    /**
     * endMeeting ignores both outcomes; the handlers only return null for Kotlin's Unit.
     */
    private static Unit onMeetingEnded(Object result) {
        return null;
    }

    private static Unit onEndMeetingError(String msg, Integer code) {
        return null;
    }

    private void endMeeting() {
        // 尚未进入会议（如权限未授予）时没有会议号
        if (meetingId == null) {
            return;
        }
        CameraApi.endMeeting(
                meetingId.intValue(),
                result -> onMeetingEnded(result),
                (msg, code) -> onEndMeetingError(msg, code)
        );
    }

    /**
     * Adapts CallingInfoManager's user lookup to AvatarCallback, passing on only the avatar url.
     */
    private void fetchUserAvatar(String userId, AvatarCallback callback) {
        CallingInfoManager.getInstance().getUserInfoByUserId(userId, new CallingInfoManager.UserCallback() {
            @Override
            public void onSuccess(UserModel usermodel) {
                callback.onSuccess(usermodel.userAvatar);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    interface AvatarCallback {
        void onSuccess(String url);
        void onFailed();
    }

    protected class RoomListener extends TRTCCloudListener {
        private WeakReference<ChatActivity> activity;

        public RoomListener(ChatActivity activity) {
            super();
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            // Trace for a new user: the first call creates the item and hides its mask, the second
            // shows the mask again, and the audio call shows the muted icon, until availability or
            // status callbacks report otherwise.
            setRemoteVideoMuted(userId, false);
            setRemoteVideoMuted(userId, true);
            setRemoteAudioMuted(userId, true);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            log("onRemoteUserLeaveRoom: " + userId);
            super.onRemoteUserLeaveRoom(userId, reason);
            // Leaves for users never added are ignored; the id is dropped from the list before its
            // view is stopped and removed.
            if (remoteUserIds.contains(userId)) {
                remoteUserIds.remove(userId);
                trtcCloud.stopRemoteView(userId, streamType);
                removeRemoteUser(userId);
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            log("onUserVideoAvailable " + userId + " " + available);

            // Unavailable video shows the avatar mask; available video reaches
            // getRemoteItemLayout, which restarts rendering for a known user.
            setRemoteVideoMuted(userId, !available);

            // 视频不可用时停止远端画面
            if (!available) {
                trtcCloud.stopRemoteView(userId, streamType);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            super.onUserAudioAvailable(userId, available);
            setRemoteAudioMuted(userId, !available);
        }

        @Override
        public void onRemoteVideoStatusUpdated(String userId, int streamType, int status, int reason, Bundle extraInfo) {
            super.onRemoteVideoStatusUpdated(userId, streamType, status, reason, extraInfo);
            // Only the stopped status masks the video; any other status clears the mask.
            setRemoteVideoMuted(userId, status == TRTCCloudDef.TRTCAVStatusStopped);
        }

        @Override
        public void onRemoteAudioStatusUpdated(String userId, int status, int reason, Bundle extraInfo) {
            super.onRemoteAudioStatusUpdated(userId, status, reason, extraInfo);
            setRemoteAudioMuted(userId, status == TRTCCloudDef.TRTCAVStatusStopped);
        }

        @Override
        public void onError(int errorCode, String errMsg, Bundle extraInfo) {
            log("sdk callback onError");
            ChatActivity activity = this.activity.get();
            if (activity != null) {
                log("onError: " + errMsg + "[" + errorCode + "]");
                // Only a failed room entry ends the call; other errors are logged.
                if (errorCode == TXLiteAVCode.ERR_ROOM_ENTER_FAIL) {
                    activity.leaveRoom();
                }
            }
        }


    }
}
