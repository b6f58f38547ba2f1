/*
 * Drives one participant tile in a multi-party call, switching between a loading animation, a
 * hang-up notice, a video surface and an audio wave indicator. The state field drives updateView,
 * which calls exactly one show method, and each show method first hides the loading, hang-up and
 * render layers other than its own. Callers change state through setState, hangUp, show or
 * switchToAudio, and place the video renderer in the container from getRenderParent. The tile
 * starts in WAIT, so the loading animation runs as soon as the layout is inflated.
 */
package com.galmenix.android.sdk.video.multi.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.f;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.lego.R;

public class OverHearerView extends FrameLayout {
    private State state = State.WAIT;
    private ImageView loadingImage;
    private View loadingParent;
    private View hangupParent;
    private TextView hangupDesc;
    private FrameLayout renderParent;
    private AudioView audioView;
    private String hangupText;
    private ImageView userIcon;
    private ImageView loadingBg;

    public enum  State {
        WAIT,
        HANGUP,
        SHOW,
        AUDIO
    }

    public OverHearerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_multi_av_item_layout, this);
        loadingImage = findViewById(R.id.hh_loading_image);
        loadingParent = findViewById(R.id.hh_multi_loading_parent);
        hangupParent = findViewById(R.id.hh_multi_hangup_parent);
        hangupDesc = findViewById(R.id.hh_multi_hangup_des);
        renderParent = findViewById(R.id.hh_multi_av_item_surface);
        audioView = findViewById(R.id.hh_audio_view);
        userIcon = findViewById(R.id.hh_user_icon);
        loadingBg = findViewById(R.id.hh_loading_bg);
        // This must follow the lookups above, since every show method touches those views.
        updateView();
    }

    public void bindUserIcon(String url) {
        try {
            // A null or empty url leaves the current icon as it is; any exception thrown while
            // starting the load is logged and swallowed.
            if (!TextUtils.isEmpty(url)) {
                RequestOptions options = new RequestOptions().placeholder(com.galmenix.android.sdk.R.drawable.hh_multi_av_item_waiting_bg);
                Glide.with(getContext()).load(url).apply(options).into(userIcon);
            }
        } catch (Exception e) {
            f.b("bindUserIcon error:" + e.getMessage());
        }
    }

    private void updateView() {
        switch (state) {
            case WAIT:
                showLoading();
                break;
            case HANGUP:
                showHangupView();
                break;
            case SHOW:
                showRender();
                break;
            case AUDIO:
                showAudio();
                break;
        }
    }

    public void switchToAudio() {
        // Only a tile showing video switches to audio; calls in WAIT, HANGUP or AUDIO are ignored.
        if (state == State.SHOW) setState(State.AUDIO);
    }

    public void setAudioLevel(AudioView.Level level) {
        audioView.setLevel(level);
    }

    public void hangUp(String text) {
        state = State.HANGUP;
        // The text is stored before updateView so showHangupView can display it; null or empty
        // text keeps the description the view already had.
        hangupText = text;
        updateView();
    }

    public void setState(State state) {
        this.state = state;
        updateView();
    }

    /**
     * Calling this directly changes visibility but not state, so the next updateView restores
     * whatever the stored state shows.
     */
    public void showRender() {
        f.b("OverHearerView:showRender");
        hideLoading();
        hideHangupView();
        renderParent.setVisibility(VISIBLE);
    }

    private void showAudio() {
        hideLoading();
        hideHangupView();
        hideRender();
        // Audio mode reuses the loading container: it is shown again after hideLoading, while the
        // spinner image is hidden and the loading background stays hidden.
        loadingParent.setVisibility(VISIBLE);
        loadingImage.setVisibility(GONE);
        audioView.setVisibility(VISIBLE);
    }

    public FrameLayout getRenderParent() {
        return renderParent;
    }

    private void hideRender() {
        renderParent.setVisibility(GONE);
    }

    private void showLoading() {
        hideHangupView();
        hideRender();
        loadingParent.setVisibility(VISIBLE);
        loadingBg.setVisibility(VISIBLE);
        loadingImage.setVisibility(VISIBLE);
        // The resource is set again on every entry so getDrawable returns this animation for the
        // cast below, which assumes the resource is an animation drawable.
        loadingImage.setImageResource(com.galmenix.android.sdk.R.drawable.hh_multi_item_loading);
        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
        drawable.start();
    }

    private void hideLoading() {
        loadingParent.setVisibility(GONE);
        loadingBg.setVisibility(GONE);
        // The drawable stays set after hiding, so the instanceof check guards the cast and the
        // stop call.
        if (isLoadingAnimating()) {
            ((AnimationDrawable) loadingImage.getDrawable()).stop();
        }
    }

    private void showHangupView() {
        hideLoading();
        hideRender();
        hangupParent.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(hangupText)) {
            hangupDesc.setText(hangupText);
        }
    }

    private void hideHangupView() {
        hangupParent.setVisibility(GONE);
    }

    private boolean isLoadingAnimating() {
        return loadingImage.getDrawable() instanceof AnimationDrawable;
    }

    public void show() {
        try {
            // Any exception from the visibility changes is logged and swallowed, leaving the state
            // already set to SHOW.
            this.state = State.SHOW;
            updateView();
        } catch (Exception e) {
            f.b(e.getMessage());
        }
    }

    public void hide() {
        try {
            // State is left unchanged and the hang-up layer is not touched, so a later updateView
            // shows the stored state again.
            hideLoading();
            hideRender();
        } catch (Exception e) {
            f.b(e.getMessage());
        }
    }

    public boolean isAudio() {
        return this.state == State.AUDIO;
    }
}
