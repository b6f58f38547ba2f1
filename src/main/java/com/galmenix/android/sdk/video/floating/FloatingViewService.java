/*
 * Shows a small draggable overlay window that plays one participant's TRTC video while the call
 * screen is not in front. onCreate builds the window parameters from the static hostActivity, so
 * callers must set hostActivity before starting the service. Each onStartCommand reads the account
 * id, sizes the window, adds or updates it, and starts either the local preview or a remote stream
 * in it. The static floatingShown flag records whether the view is attached, so repeated starts
 * update the layout instead of adding the view again. onDestroy clears that flag, stops the video
 * and removes the view.
 */
package com.galmenix.android.sdk.video.floating;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.b.a.f;
import com.galmenix.android.sdk.lego.account.AccountChecker;
import com.galmenix.android.sdk.uikit.utils.DisplayUtils;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

public class FloatingViewService extends Service implements View.OnClickListener {

    public static boolean floatingShown = false;
    /**
     * Context for both the window manager and the views. If it is null when the service is
     * created, windowManager stays null and nothing is shown or played.
     */
    public static Activity hostActivity = null;

    /**
     * Private and never reassigned here, so onTouch always handles drags.
     */
    private boolean draggable = true;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private TXCloudVideoView videoView;
    private FrameLayout container;
    private String accountId;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        f.c("floatingView - activity" + hostActivity);

        if (hostActivity != null) {
            windowManager = (WindowManager) hostActivity.getSystemService(Context.WINDOW_SERVICE);
        }
        // Window type by API level: 26 and up use TYPE_APPLICATION_OVERLAY, 25 uses TYPE_PHONE,
        // and anything lower uses TYPE_TOAST.
        int windowType = WindowManager.LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams = new WindowManager.LayoutParams(windowType);
        layoutParams.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, and the drag
        // listener adds its deltas to those offsets.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Not focusable keeps key input and focus with the window underneath, and not touch-modal
        // lets touches outside the bubble reach other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // onStartCommand overwrites these pixel values through applySizes before the view is first
        // shown.
        layoutParams.width = 120;
        layoutParams.height = 159;
        layoutParams.x = 36;
        layoutParams.y = 15;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent leaves accountId as it was.
        if (intent != null) accountId = intent.getStringExtra("hh.medic.float.account");

        applySizes();

        showFloatingView();
        startVideo();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sizes the window to 120 by 159 dp and places it 15 dp from the left and 36 dp from the top.
     */
    private void applySizes() {
        layoutParams.width = DisplayUtils.dpToPx(getBaseContext(), 120);
        layoutParams.height = DisplayUtils.dpToPx(getBaseContext(), 159);
        layoutParams.x = DisplayUtils.dpToPx(getBaseContext(), 15);
        layoutParams.y = DisplayUtils.dpToPx(getBaseContext(), 36);
    }

    private void showFloatingView() {
        if (windowManager == null) {
            return;
        }
        // The views are built once per service instance and reused on later starts.
        if (videoView == null) {
            videoView = new TXCloudVideoView(hostActivity);
            container = new FrameLayout(hostActivity);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(videoView, 0, rlp);
        }
        if (!floatingShown) {
            windowManager.addView(container, layoutParams);
            floatingShown = true;
        } else {
            windowManager.updateViewLayout(container, layoutParams);
        }
        // The listeners are set again on every start, and each one replaces the one set before.
        videoView.setOnTouchListener(new DragTouchListener());
        videoView.setOnClickListener(this);
    }


    /**
     * Moves the window by the finger's travel in screen coordinates. With a down at rawX 100 and a
     * move to 130, diffX is 30, so layoutParams.x grows by 30 before the layout is updated. Raw
     * coordinates are used because the view itself moves with the window.
     */
    private class DragTouchListener implements View.OnTouchListener {
        private int lastRawX;
        private int lastRawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!draggable) {
                return false;
            }
            int action = event.getAction();

            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();

                    int diffX = rawX - lastRawX;
                    int diffY = rawY - lastRawY;

                    lastRawX = rawX;
                    lastRawY = rawY;

                    layoutParams.x = layoutParams.x + diffX;
                    layoutParams.y = layoutParams.y + diffY;
                    windowManager.updateViewLayout(container, layoutParams);
                    break;

            }
            // Returning false lets the view's own touch handling, including click detection, still
            // see each event.
            return false;
        }


    }

    /**
     * Registered on the video view but has no body, so a tap does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset first so that a later start adds the view again instead of updating one that has
        // been removed.
        floatingShown = false;
        stopVideo();
        if (windowManager != null && container != null) {
            windowManager.removeView(container);
        }
    }

    /**
     * Returns early when no video view exists, which is the case when hostActivity was null. The
     * local account gets the camera preview in fill mode. Any other account gets that user's big
     * stream in fill mode, with the render params set before startRemoteView.
     */
    public void startVideo() {
        if (videoView == null) {
            return;
        }
        if (AccountChecker.isLocalUser(this, accountId)) {
            TRTCCloud.sharedInstance(this).setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
            TRTCCloud.sharedInstance(this).startLocalPreview(true, videoView);
        } else {
            TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
            params.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
            TRTCCloud.sharedInstance(FloatingViewService.this).setRemoteRenderParams(
                    accountId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, params);
            TRTCCloud.sharedInstance(FloatingViewService.this).startRemoteView(
                    accountId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, videoView);
        }
    }

    /**
     * Picks local or remote by the current accountId, the same check startVideo used.
     */
    public void stopVideo() {
        if (AccountChecker.isLocalUser(this, accountId)) {
            TRTCCloud.sharedInstance(this).stopLocalPreview();
        } else {
            TRTCCloud.sharedInstance(this).stopRemoteView(accountId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        }
    }
}
