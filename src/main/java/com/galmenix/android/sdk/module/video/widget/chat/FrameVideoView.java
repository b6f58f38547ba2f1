/*
 * Builds one participant's video tile. It holds a frame for the video surface, a tip shown while
 * the camera is off, and a tappable open/close camera control whose icon and text follow the
 * camera state. It also has an optional background image and a speaking indicator. userId is
 * stored only so callers can tell which participant the tile belongs to. setBgShow records a flag
 * that setCameraClosed reads later, so the two must be called in that order to take effect.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;

public class FrameVideoView extends FrameLayout {

    /**
     * Passes null attributes to the other constructor, so both ways of creating the view store the
     * context and inflate the same layout.
     */
    public FrameVideoView(Context context) {
        this(context, null);
    }

    public FrameVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.frame_video_view_layout, this);
        videoFrame = findViewById(R.id.hh_video_preview);
        cameraTip = findViewById(R.id.frame_camera_Tip);
        openCameraLayout = findViewById(R.id.hh_open_camera_layout);
        cameraOpenIcon = findViewById(R.id.hh_camera_open_icon);
        cameraOpenTips = findViewById(R.id.hh_camera_open_tips);
        bgImage = findViewById(R.id.hh_img_bg);
        speakingIcon = findViewById(R.id.hh_iv_speaking);
    }

    /**
     * Nothing in this view reads it. It is only kept and returned for callers.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    private FrameLayout videoFrame;
    private FrameLayout cameraTip;
    private LinearLayout openCameraLayout;
    private ImageView cameraOpenIcon;
    private TextView cameraOpenTips;
    /**
     * Starts false, so the background image never reappears on camera close until setBgShow(true)
     * is called.
     */
    private boolean bgShow = false;
    private ImageView bgImage;
    private ImageView speakingIcon;
    private Context context;

    public FrameLayout getVideoFrame() {
        return videoFrame;
    }

    public void setCameraTipVisible(boolean visible) {
        cameraTip.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOpenCameraLayoutVisible(boolean visible) {
        openCameraLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * While the camera is closed the icon and text offer to open it, and the background image
     * reappears only if setBgShow(true) was called earlier. An open camera always hides it.
     */
    public void setCameraClosed(boolean closed) {
        if (closed) {
            cameraOpenIcon.setImageResource(R.drawable.hh_video_chat_icon_open_camera);
            cameraOpenTips.setText(R.string.hh_video_chat_open_camera);
            if (bgShow) {
                bgImage.setVisibility(VISIBLE);
            }
        } else {
            cameraOpenIcon.setImageResource(R.drawable.hh_video_chat_icon_close_camera);
            cameraOpenTips.setText(R.string.hh_video_chat_close_camera);
            bgImage.setVisibility(GONE);
        }
    }

    /**
     * This only records the flag. Visibility changes on the next setCameraClosed call.
     */
    public void setBgShow(boolean bgShow) {
        this.bgShow = bgShow;
    }

    /**
     * A null listener is ignored, which keeps any listener already set on the layout.
     */
    public void setCloseLayoutClickListener(OnClickListener listener) {
        if (openCameraLayout != null && listener != null) {
            openCameraLayout.setOnClickListener(listener);
        }
    }

    /**
     * The icon's drawable must be an AnimationDrawable. If the cast fails or the drawable is null,
     * the exception is caught and printed, and visibility is left unchanged.
     */
    public void setSpeaking(boolean speaking) {
        if (speakingIcon == null) return;
        try {
            AnimationDrawable animationDrawable = (AnimationDrawable) speakingIcon.getDrawable();

            if (speaking) {
                animationDrawable.start();
                speakingIcon.setVisibility(VISIBLE);

            } else {
                animationDrawable.stop();
                speakingIcon.setVisibility(GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
