/*
 * Shows a waiting room. It has the doctor's name and a "current of max" queue count with both
 * numbers enlarged, a cancel button, and a change-doctor button that starts hidden or shown as the
 * layout sets it. An ad image view is given to the caller to load. Views are found once at
 * construction, and every setter checks its view for null.
 */
package com.galmenix.android.sdk.module.video.widget.calling;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.utils.DensityUtils;

public class WaitingRoomView extends FrameLayout {
    public WaitingRoomView(Context context) {
        super(context);
        initView();
    }

    private Button cancelButton;
    private Button otherButton;
    private TextView tipView;
    private TextView roomNameView;
    private TextView roomNumView;

    private ImageView adView;

    private void initView() {
        inflate(getContext(), R.layout.hh_waiting_room_layout, this);
        cancelButton = findViewById(R.id.bt_waiting_cancel);
        otherButton = findViewById(R.id.bt_waiting_other);
        roomNameView = findViewById(R.id.tv_waiting_room_name);
        roomNumView = findViewById(R.id.tv_waiting_room_num);
        tipView = findViewById(R.id.tv_waiting_room_tip);
        adView = findViewById(R.id.iv_waiting_room_ad);
    }

    public void setTip(String str) {
    }

    /**
     * A null listener returns early, so an earlier listener is kept. The change-doctor setter does
     * the same.
     */
    public void setCancelListener(OnClickListener listener) {
        if (listener == null) return;
        if (cancelButton != null) cancelButton.setOnClickListener(listener);
    }

    public void setChangeDoctorListener(OnClickListener listener) {
        if (listener == null) return;
        if (otherButton != null) otherButton.setOnClickListener(listener);
    }

    /**
     * This only makes the button visible. No method here hides it again.
     */
    public void showChangeDoctorButton() {
        if (otherButton != null) otherButton.setVisibility(VISIBLE);
    }

    /**
     * A null name is ignored, so the previous name stays shown.
     */
    public void setDoctorName(String name) {
        if (roomNameView == null) return;
        if (name != null) {
            roomNameView.setText(name);
        }
    }

    /**
     * Each number is sized to 30dp with a span. The start span assumes the number starts six
     * characters into the start text. The end span assumes the start text is exactly six
     * characters plus the number, and that max sits six characters into the end text. For example,
     * current 12 and max 30 give spans 6 to 8 and 14 to 16.
     */
    public void setNum(int current, int max) {
        if (roomNumView != null) {
            SpannableStringBuilder span = new SpannableStringBuilder();
            /** 拼接字符串*/
            String startText = String.format(getResources().getString(R.string.hh_waiting_room_num_start), current);
            span.append(startText);

            int sizePX = DensityUtils.dp2px(getContext(), 30);

            /** 设置字体大小*/
            AbsoluteSizeSpan currentSizeSpan = new AbsoluteSizeSpan(sizePX);
            /** 获取文本1、2的长度*/
            int currentLength = String.valueOf(current).length();
            int maxLength = String.valueOf(max).length();
            span.setSpan(currentSizeSpan, 6, currentLength + 6, 0);

            /** 拼接字符串*/
            String endText = String.format(getResources().getString(R.string.hh_waiting_room_num_end), max);
            span.append(endText);

            /** 设置字体大小*/
            AbsoluteSizeSpan maxSizeSpan = new AbsoluteSizeSpan(sizePX);

            span.setSpan(maxSizeSpan, 6 + currentLength + 6, 6 + currentLength + 6 + maxLength, 0);

            roomNumView.setText(span);
        }
    }

    public ImageView getAdView(){
        return adView;
    }

}
