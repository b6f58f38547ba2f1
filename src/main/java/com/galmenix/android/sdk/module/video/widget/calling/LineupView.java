/*
 * Shows a queue screen while the user waits in line. It has a tips text, an ad image picked for
 * phone or pad, a cancel button and a wait animation. Views are found once at construction, and
 * the caller then updates tips and the image and runs the animation.
 */
package com.galmenix.android.sdk.module.video.widget.calling;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.utils.ScreenUtils;
import com.galmenix.android.sdk.uikit.widget.WaitView;

public class LineupView extends FrameLayout {

    public LineupView(Context context) {
        super(context);
        initView();
    }

    public LineupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private TextView tipsView;
    private ImageView adView;
    private WaitView waitView;

    private void initView() {
        inflate(getContext(), R.layout.hh_line_up_calling_layout, this);
        tipsView = findViewById(R.id.lineup_tips);
        adView = findViewById(R.id.lineup_ad);
        waitView = findViewById(R.id.wait);
    }

    public void setCancelListener(View.OnClickListener listener) {
        if (listener != null) {
            findViewById(R.id.cancel).setOnClickListener(listener);
        }
    }

    /**
     * A null or empty string is ignored, so the previous tip stays visible rather than being
     * blanked.
     */
    public void setTips(String str) {
        if (null != tipsView && !TextUtils.isEmpty(str)) {
            tipsView.setText(str);
        }
    }

    /**
     * Picks the pad image when ScreenUtils reports a pad, else the phone image. It does nothing if
     * the layout has no ad view.
     */
    public void updateAdImage() {
        if (null == adView) return;
        if (ScreenUtils.isPad(getContext())) {
            adView.setImageResource(R.drawable.hp_line_up_image_for_pad);
        }else {
            adView.setImageResource(R.drawable.hp_line_up_image);
        }
    }

    public void startWaitAnim() {
        if (waitView != null) waitView.start();
    }

    public void stopWaitAnim() {
        if (waitView != null) waitView.stop();
    }
}
