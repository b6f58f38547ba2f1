/*
 * Abstract base for the in-call control overlay. It holds a bottom menu with hangup and photo
 * buttons, a call-time label, a tip strip and a chat dialog created lazily. initView only looks up
 * views, so a subclass must inflate a layout with these ids and then call it. Menu, time label and
 * subclass controls are always shown or hidden together through setMenuVisibility. Subclasses add
 * their own controls through applyVisibility. Opening the dialog hides the menu, and the dialog's
 * menu request shows it again.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;

public abstract class ChatControllerView extends FrameLayout {
    public interface CertificateProvider {
        String getCertificateUrl();
    }

    protected Button takePhotoButton;
    protected String certificateUrl;
    protected ChatDialog dialog;
    /**
     * Stored from the constructor for subclasses. The base class only keeps it.
     */
    protected CertificateProvider certificateProvider;

    public ChatControllerView(Context context, CertificateProvider provider) {
        super(context);
        this.certificateProvider = provider;
    }

    private Button hangupButton;
    private TextView timeLabel;
    private ChatTipView tipView;
    private View bottomMenuLayout;

    /**
     * Must run before setHangupClickListener, setHangupEnabled and the menu methods, because their
     * views are assigned only here.
     */
    protected void initView() {
        bottomMenuLayout = findViewById(R.id.bottom_menu_layout);
        hangupButton = findViewById(R.id.hand_up);
        timeLabel = findViewById(R.id.time_label);
        takePhotoButton = findViewById(R.id.photos);
        tipView = findViewById(R.id.hh_chat_tip);
    }

    public void setHangupClickListener(OnClickListener clickListener) {
        hangupButton.setOnClickListener(clickListener);
    }

    public void setTakePhotoClickListener(OnClickListener clickListener) {
        if (takePhotoButton != null) {
            takePhotoButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Only VISIBLE counts as shown, so a GONE or INVISIBLE menu becomes VISIBLE and a visible one
     * becomes INVISIBLE.
     */
    public void toggleMenu() {
        boolean menuVisible = (bottomMenuLayout.getVisibility() == VISIBLE);
        setMenuVisibility(menuVisible ? INVISIBLE : VISIBLE);
    }

    /**
     * bringToFront keeps the menu drawn above sibling views added later, such as video.
     * applyVisibility then applies the same value to the subclass's controls.
     */
    private void setMenuVisibility(int visibility) {
        bottomMenuLayout.bringToFront();
        bottomMenuLayout.setVisibility(visibility);
        timeLabel.setVisibility(visibility);
        applyVisibility(visibility);
    }

    /**
     * Does nothing in the base class. A subclass may override it to switch its controls for
     * audio-only calls.
     */
    public void setAudioOnly(boolean isAudio){

    }

    abstract void applyVisibility(int visibility);

    public void showMenu() {
        if (bottomMenuLayout == null) return;
        setMenuVisibility(VISIBLE);
    }

    public void setHangupEnabled(boolean enabled) {
        hangupButton.setEnabled(enabled);
    }

    public void hideMenu() {
        setMenuVisibility(INVISIBLE);
    }

    public void setTimeText(String msg) {
        if (timeLabel != null) {
            timeLabel.setText(msg);
        }
    }

    /**
     * Connect and poor-network tips share one tip view. The last one shown replaces the other, and
     * hiding either hides whichever is showing.
     */
    public void showConnectTip(boolean show) {
        if (null == tipView) return;
        if (show) {
            tipView.showTip(getContext().getString(R.string.hh_video_connect_str));
        } else {
            //on connected.
            tipView.hideTip();
        }
    }

    public void showNetPoorTip(boolean show) {
        if (null == tipView) return;
        if (show) {
            tipView.showTip(getContext().getString(R.string.net_poor_tip));
        } else {
            tipView.hideTip();
        }
    }

    public void startTipCountdown(ChatTipView.CountdownListener listener) {
        if (tipView != null)
            tipView.startCountdown(listener);
    }

    /**
     * Order matters: the dialog is shown first, then the menu is hidden, and it stays hidden until
     * the dialog requests it back.
     */
    protected void showChatDialog() {
        getOrCreateDialog().showFor(this);
        hideMenu();
    }

    /** 创建 dialog */
    private ChatDialog getOrCreateDialog() {
        if (null == dialog) {
            dialog = new ChatDialog(getContext(), new ChatDialog.Callback() {
                @Override
                public void onMenuRequest() {
                    showMenu();
                }
            });
        }
        dialog.setCertificateUrl(certificateUrl);
        return dialog;
    }

    /**
     * Resets the tip, which stops any countdown. It dismisses and drops the dialog only if it is
     * showing, so a hidden dialog is kept.
     */
    public void release() {
        tipView.reset();
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
