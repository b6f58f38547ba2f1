/*
 * Shows a capture screen with take, cancel and switch-camera buttons that forward to a
 * CameraActionListener, and a preview mode for a captured Bitmap with send and retake buttons. The
 * host supplies the listener. It calls updateState to fade the whole view in or out, and calls
 * showPreview with a bitmap to switch modes. The bitmap given to showPreview is kept in
 * currentBitmap, and a send tap passes it back through sendPhoto. Retake only toggles visibility,
 * returning to capture mode without calling the listener.
 */
package com.galmenix.android.sdk.module.video.widget.chat.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.comment.AnimationHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自定义拍照界面
 *
 */
public class HHCustomCameraView extends FrameLayout implements View.OnClickListener {

    /**
     * 拍照监听
     */
    public interface CameraActionListener {
        void takePhoto();

        void cancel();

        void sendPhoto(Bitmap bitmap);

        void switchCamera();
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleEnum {
    }

    /**
     * Set by setCustomCameraListener. While it is null, updateState does nothing and taps on take,
     * cancel and switch are ignored.
     */
    private CameraActionListener listener;

    private Button photoButton;
    private Button sendButton;
    private Button retakeButton;
    private ImageView previewImage;
    private Button cancelButton;

    private TextView tipsText;
    private Button switchButton;

    /**
     * Holds the last bitmap passed to showPreview. Retake leaves it in place, and a later
     * showPreview replaces it.
     */
    private Bitmap currentBitmap;

    public HHCustomCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public void setCustomCameraListener(CameraActionListener actionListener) {
        this.listener = actionListener;
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.hp_black_33));
        inflate(getContext(), R.layout.hh_custom_camera_layout, this);
        previewImage = findViewById(R.id.hh_preview_imageview);
        photoButton = findViewById(R.id.hh_photo_button);
        sendButton = findViewById(R.id.hh_send_button);
        retakeButton = findViewById(R.id.hh_retake_button);
        cancelButton = findViewById(R.id.hh_cancel_button);

        switchButton = findViewById(R.id.hh_switch_button);
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchClicked();
            }
        });
        tipsText = findViewById(R.id.hh_tips_text);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClicked();
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });
        retakeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retake only swaps button visibility back to capture mode. tipsText is not shown
                // again here, so it stays hidden after a retake.
                showCaptureControls();
            }
        });

        // Registering a listener makes the root view clickable, so taps on its empty areas are
        // consumed by this view instead of reaching views beneath it.
        setOnClickListener(this);
    }


    /**
     * The listener is null-checked, so a tap before setCustomCameraListener does nothing.
     */
    private void onCancelClicked() {
        if (listener != null)
            listener.cancel();
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 根据状态显示或隐藏
     */
    public void updateState(int behavior) {
        f.b("SnapShotControllerView - " + behavior);

        try {
            // Nothing changes until a listener is set. A behavior of exactly 1 shows the controls;
            // every other value, including 0 and negatives, hides them.
            if (listener != null) {
                if (behavior == 1) {
                    setControlsVisible(true);
                } else {
                    hideControls();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setControlsVisible(boolean visible) {
        // 最外层布局
        final int visibility = visible ? VISIBLE : GONE;
        try {
            setViewsVisible(visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Showing is immediate: the view and its capture controls become visible, then a 200 ms show
     * animation runs. Hiding waits: a 200 ms hide animation runs first, and the view is set GONE
     * only in onAnimationEnd, so it stays visible and touchable while fading out.
     */
    private void setViewsVisible(final int visibility) {
        if (visibility == View.VISIBLE) {
            setVisibility(visibility);
            photoButton.setVisibility(visibility);
            cancelButton.setVisibility(visibility);
            tipsText.setVisibility(visibility);
            switchButton.setVisibility(visibility);
            Animation showAnim = AnimationHelper.showAnimation(200);
            startAnimation(showAnim);
        } else {
            AnimationSet hideAnim = AnimationHelper.hideAnimation(200);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                    setVisibility(visibility);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(hideAnim);
        }
    }

    /**
     * 隐藏
     */
    private void hideControls() {
        // The photo and cancel buttons vanish at once, while the rest of the view fades out with
        // the parent.
        photoButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        setControlsVisible(false);
    }

    private void onPhotoClicked() {
        if (listener != null)
            listener.takePhoto();
    }

    /**
     * 拍照预览
     */
    public void showPreview(Bitmap src) {
        // A null bitmap is ignored, leaving the current mode and currentBitmap unchanged.
        if (src == null)
            return;
        // Hides all four capture controls, including tipsText and the switch button, then shows
        // the preview image with the retake and send buttons.
        photoButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
        previewImage.setImageBitmap(src);
        currentBitmap = src;
    }

    private void showCaptureControls() {
        photoButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.GONE);
        retakeButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
    }

    private void onSendClicked() {
        // Hides the send button and preview before handing currentBitmap to the listener. The
        // retake button stays visible and the capture controls stay hidden.
        sendButton.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        listener.sendPhoto(currentBitmap);
    }

    private void onSwitchClicked() {
        if (listener != null)
            listener.switchCamera();
    }
}
