/*
 * Shows the health-management call screen: either a tip text or, while an end time lies in the
 * future, a day/hour/minute/second countdown. It also holds a hang-up button whose listener the
 * host supplies. setCountDown compares the end time with the current clock and shows exactly one
 * of the tip or the countdown. Each call renders one snapshot of the remaining time; nothing in
 * this view refreshes it, so the digits only change when setCountDown is called again.
 */
package com.galmenix.android.sdk.module.video.widget.health;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.comment.CountDownUtils;
import com.galmenix.android.sdk.module.video.widget.chat.ChatControllerView;

/**
 * 健康管理的视频通话界面
 */
public class HealthManagerView extends FrameLayout implements ChatControllerView.CertificateProvider {

    private TextView tipText;
    private LinearLayout countDownContainer;
    /**
     * Each item is inflated from the layout and filled with one two-digit unit by updateCountDown.
     */
    private CountDownItemView dayItem;
    private CountDownItemView hourItem;
    private CountDownItemView minuteItem;
    private CountDownItemView secondItem;


    public HealthManagerView(Context context) {
        this(context, null);
    }

    public HealthManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_health_manager_video_layout, this);
        tipText = findViewById(R.id.hh_tv_health_tip);
        countDownContainer = findViewById(R.id.hh_health_countdown_container);
        dayItem = findViewById(R.id.hh_health_count_down_d);
        hourItem = findViewById(R.id.hh_health_count_down_h);
        minuteItem = findViewById(R.id.hh_health_count_down_m);
        secondItem = findViewById(R.id.hh_health_count_down_s);
    }

    @Override
    public String getCertificateUrl() {
        // No certificate URL is supplied; this view always returns null to ChatControllerView.
        return null;
    }

    private void setCountDownVisible(boolean isVisible) {
        // The tip and the countdown container are mutually exclusive: true shows the countdown and
        // hides the tip, false does the reverse.
        tipText.setVisibility(isVisible ? GONE : VISIBLE);
        countDownContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setTip(String tip) {
    }

    public void setCountDown(long endTime) {
        long current = System.currentTimeMillis();
        f.c("Health CountDown - " + endTime + "now - " + current);
        // Only a strictly positive remaining time shows the countdown. An end time equal to or
        // before now shows the tip instead.
        if (endTime - current > 0 ) {
            if (countDownContainer == null || tipText == null)
                return;
            setCountDownVisible(true);
            updateCountDown(endTime, current);
        } else {
            setCountDownVisible(false);
        }
    }

    private void updateCountDown(long endTime, long now) {
        if (dayItem != null)
            dayItem.setNum(String.format("%02d", CountDownUtils.getDays(endTime, now)));
        if (hourItem != null)
            hourItem.setNum(String.format("%02d", CountDownUtils.getHours(endTime, now)));
        if (minuteItem != null)
            minuteItem.setNum(String.format("%02d", CountDownUtils.getMinutes(endTime, now)));
        if (secondItem != null)
            secondItem.setNum(String.format("%02d", CountDownUtils.getSeconds(endTime, now)));
    }

    public void setHangupListener(OnClickListener hangupListener) {
        // A null listener is ignored, so the button keeps whatever listener it already had.
        if (hangupListener != null)
            findViewById(R.id.hand_up).setOnClickListener(hangupListener);
    }
}
