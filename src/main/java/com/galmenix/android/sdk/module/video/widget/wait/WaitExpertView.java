/*
 * Shows a waiting screen for an expert call, with a wait image, a cancel button and a hint naming
 * the appointment window. loadExpertDetail fetches order details through a lazily created
 * ExpertDetailDc and, on success, writes the window into the hint. getHintStr reads that hint back
 * as plain text.
 */
package com.galmenix.android.sdk.module.video.widget.wait;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.utils.DateFormatUtils;
import com.galmenix.android.sdk.module.video.data.ExpertDetailDc;

public class WaitExpertView extends FrameLayout {

    ExpertDetailDc expertDetailDc;
    final String timeFormat = "HH:mm";
    ImageView waitImage;
    String timeRange;

    public WaitExpertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void loadExpertDetail(String orderId) {
        getExpertDetailDc().expertDetail(orderId, new ResultCallback() {
            @Override
            public void onResult(boolean success, String msg){
                if (success) {
                    try {
                        // The window starts at the order time and ends 10 * 60 * 1000 = 600,000
                        // later, which is ten minutes for millisecond timestamps, with both ends
                        // formatted as HH:mm. An order at 14:00 gives "14:00~14:10", which fills
                        // the string resource's placeholder.
                        timeRange = DateFormatUtils.format(getExpertDetailDc().mData.orderInfo.time, timeFormat)
                                + "~"
                                + DateFormatUtils.format(getExpertDetailDc().mData.orderInfo.time + 10 * 60 * 1000, timeFormat);
                        ((TextView) findViewById(R.id.hh_expert_waite_hint)).setText(String.format(getContext().getString(R.string.hh_av_chat_wait_expert_tip),timeRange));
                    } catch (Exception e) {
                        // Any exception while reading the order data or formatting is printed and
                        // swallowed, leaving the hint as it was. A failed fetch likewise changes
                        // nothing.
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    public String getHintStr() {
        // Returns an empty string when the hint view is missing from the layout.
        if (findViewById(R.id.hh_expert_waite_hint) != null ) {
            return ((TextView) findViewById(R.id.hh_expert_waite_hint)).getText().toString();
        }
        return "";
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_wait_expert_layout, this);
        waitImage = findViewById(R.id.iv_waite);
    }

    public void setShowWaite(boolean isShow) {
        if (waitImage != null) {
            waitImage.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    public void setCancelClickListener(OnClickListener clickListener) {
        // A null listener is ignored, so any existing listener on the cancel button stays.
        if (clickListener != null)
            findViewById(R.id.wait_expert_cancel).setOnClickListener(clickListener);
    }

    public ExpertDetailDc getExpertDetailDc() {
        // Created on first use with this view's context and reused for later loads.
        if (expertDetailDc == null) {
            expertDetailDc = new ExpertDetailDc(getContext());
        }
        return expertDetailDc;
    }
}
