/*
 * Holds the video call screen. Its layout supplies the remote video parent, a loading placeholder
 * and an audio-only overlay. The controller and camera views come once from a ChatViewSet and are
 * added on top. The caller places remote video into getRemoteParent, reports loading through
 * setRemoteLoaded, and switches between video and the audio overlay with showAudioChat and
 * hideAudioChat.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;
import com.galmenix.android.sdk.module.video.ui.chat.ChatViewSet;
import com.galmenix.android.sdk.module.video.widget.audio.AudioChatView;
import com.galmenix.android.sdk.module.video.widget.chat.snapshot.HHCustomCameraView;

public class ChatVideoView extends FrameLayout {
    public ChatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private FrameLayout remoteParent;
    /**
     * Looked up but not used by any method here.
     */
    private FrameLayout healthBg;

    private ChatControllerView controllerView;
    private HHCustomCameraView cameraView;

    private FrameLayout audioContainer;
    private AudioChatView audioView;

    private void initView() {
        inflate(getContext(), R.layout.hh_chat_video_layout, this);
        findViews();
    }

    private void findViews() {
        remoteParent = findViewById(R.id.large_size_preview);
        healthBg = findViewById(R.id.hh_chat_health_bg);
        audioContainer = findViewById(R.id.hh_chat_audio_container);
        audioView = findViewById(R.id.hh_chat_audio);
    }

    /**
     * The overlay is shown even when the audio view is missing. Doctor info is bound only if that
     * view exists.
     */
    public void showAudioChat(HHDoctorInfo info) {
        if (audioContainer != null) {
            audioContainer.setVisibility(VISIBLE);
            if (audioView != null) {
                audioView.bindDoctorInfo(info);
            }
        }
    }

    public void hideAudioChat() {
        if (audioContainer != null) {
            audioContainer.setVisibility(GONE);
        }
    }

    public FrameLayout getRemoteParent() {
        return remoteParent;
    }

    /**
     * A loaded remote video hides the loading placeholder. On TV and TV box the placeholder is
     * always hidden, whatever is passed.
     */
    public void setRemoteLoaded(boolean loaded) {
        View view = findViewById(R.id.hh_remote_default_load);
        if (view == null) return;

        if (AppConfig.isTv() || AppConfig.isTvBox()) {
            view.setVisibility(GONE);
        }else {
            if (loaded) {
                view.setVisibility(GONE);
            } else {
                view.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Calls after the first successful one are ignored. A view set without a camera still adds the
     * controller. The camera is added hidden and brought to front, so it draws over the controller
     * once shown.
     */
    public void setChatViews(ChatViewSet viewSet) {
        if (controllerView != null) return;//views are set only once

        if (null == viewSet || null == viewSet.getControllerView()) return;
        controllerView = viewSet.getControllerView();
        addView(controllerView);
        cameraView = viewSet.getCameraView();
        if (null == cameraView) return;
        cameraView.setVisibility(GONE);
        addView(cameraView);
        cameraView.bringToFront();
    }

    /**
     * Does nothing until setChatViews has supplied a controller.
     */
    public void setControllerAudioOnly(boolean isAudio) {
        if (controllerView != null) {
            controllerView.setAudioOnly(isAudio);
        }
    }
}
