/*
 * Builds the doctor call screen, which has two modes chosen by setCaller. In the first the user is
 * calling and waits for an answer, with a cancel button. In the second a call is coming in, and
 * the bottom layout is shown. showMultiWait switches to a third state for waiting on a group of
 * doctors, with its own cancel button. The getters hand the icon, name and rate views to the
 * caller to fill in. On TV and TV box builds, initView swaps the button images for TV ones right
 * after the views are looked up.
 */
package com.galmenix.android.sdk.module.video.widget.calling;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.uikit.widget.WaitView;

public class DoctorCallView extends FrameLayout {

    public DoctorCallView(Context context) {
        super(context);
        initView();
    }

    private TextView rateView;
    private TextView description;
    private ImageView doctorIcon;
    /**
     * Holds the doctor's name, or a filler text when there is no name.
     */
    private TextView doctorName;//医生姓名(或填充)
    private View bottomLayout;
    private Button cancelButton;
    private WaitView waitView;
    private Button cancelMultiButton;

    private void initView() {
        inflate(getContext(), R.layout.hh_doctor_calling_layout, this);

        //访客:一共有两种情况, 1\等待医生应答( cancel ), 2\有人拨入呼叫 ( accept\refuse )
        description = findViewById(R.id.des);
        doctorIcon = findViewById(R.id.icon);
        doctorName = findViewById(R.id.name);
        bottomLayout = findViewById(R.id.calling_bottom);
        cancelButton = findViewById(R.id.cancel);
        waitView = findViewById(R.id.wait);
        cancelMultiButton = findViewById(R.id.cancel_multi);
        rateView = findViewById(R.id.hh_calling_rate);

        // On TV builds each button's top compound drawable is replaced. Accept and refuse are
        // styled only when both exist in the layout. The icon switches to CENTER_INSIDE only in
        // that case too.
        if (AppConfig.isTv() || AppConfig.isTvBox()) {

            // All view lookups are already done here, so returning early skips only the TV
            // styling.
            if (getContext() == null) return;

            Drawable refuseDrawable = getContext().getResources().getDrawable(R.drawable.hp_doctor_refuse_tv_btn);
            Drawable receiveDrawable = getContext().getResources().getDrawable(R.drawable.hp_doctor_receive_tv_btn);

            cancelButton.setCompoundDrawablesWithIntrinsicBounds(null, refuseDrawable, null, null);
            cancelMultiButton.setCompoundDrawablesWithIntrinsicBounds(null, refuseDrawable, null, null);

            if (findViewById(R.id.accept) != null && findViewById(R.id.refuse) != null) {
                ((Button) findViewById(R.id.accept)).setCompoundDrawablesWithIntrinsicBounds(null, receiveDrawable, null, null);
                ((Button) findViewById(R.id.refuse)).setCompoundDrawablesWithIntrinsicBounds(null, refuseDrawable, null, null);
                doctorIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }

    }

    /**
     * Hides accept and refuse and shows the multi cancel button. It leaves bottomLayout and
     * cancelButton as setCaller last set them, and it finds accept and refuse by id on each call.
     */
    public void showMultiWait() {
        /* 展示主动自选多人医生群时等待的 view */
        cancelMultiButton.setVisibility(VISIBLE);
        findViewById(R.id.accept).setVisibility(GONE);
        findViewById(R.id.refuse).setVisibility(GONE);
        setDescription(getContext().getString(R.string.hh_multi_wait_doctor_join));
    }

    /**
     * A null listener is ignored, so any listener set earlier stays in place. Accept and refuse
     * work the same way.
     */
    public void setCancelListener(View.OnClickListener listener) {
        if (listener != null) {
            findViewById(R.id.cancel).setOnClickListener(listener);
        }
    }

    /**
     * Unlike the other setters this one passes null through, so calling it with null clears the
     * click listener.
     */
    public void setCancelMultiListener(View.OnClickListener listener) {
        /* 设置取消监听 */
        if (cancelMultiButton != null) {
            cancelMultiButton.setOnClickListener(listener);
        }
    }

    public void setAcceptListener(View.OnClickListener listener) {
        if (listener != null) {
            findViewById(R.id.accept).setOnClickListener(listener);
        }
    }

    public void setRefuseListener(View.OnClickListener listener) {
        if (listener != null) {
            findViewById(R.id.refuse).setOnClickListener(listener);
        }
    }


    /**
     * Guards against a missing description view. setCaller and showMultiWait do not check for it.
     */
    public void setDescription(String str) {
        if (null != description) {
            description.setText(str);
        }
    }

    public ImageView getDoctorIcon() {
        return doctorIcon;
    }

    public TextView getDoctorName() {
        return doctorName;
    }

    public TextView getRateView() {
        return rateView;
    }

    /**
     * If caller is true, the bottom layout is hidden and cancel is shown with the
     * waiting-to-connect text. If false, the reverse is shown with the incoming-call hint.
     */
    public void setCaller(boolean caller) {
        //不同显示状态
        if (caller) {
            bottomLayout.setVisibility(GONE);
            cancelButton.setVisibility(VISIBLE);
            description.setText(R.string.hh_av_waiting_connect);
        } else {
            bottomLayout.setVisibility(VISIBLE);
            cancelButton.setVisibility(GONE);
            description.setText(R.string.hh_av_doctor_income_hint);
        }
    }

    /**
     * The wait view is optional in the layout, so both animation calls do nothing when it is
     * absent.
     */
    public void startWaitAnim() {
        if (waitView != null) waitView.start();
    }

    public void stopWaitAnim() {
        if (waitView != null) waitView.stop();
    }

}
