/*
 * Builds the screen for an incoming expert call, with accept and refuse buttons, the expert's icon
 * and name, and a wait animation. The layout is inflated and the views are found at construction.
 * The caller then fills the icon and name through the getters, attaches listeners, and starts or
 * stops the animation as the call moves on.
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

public class ExpertCallView extends FrameLayout {
    public ExpertCallView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_expert_calling_layout, this);
        expertIcon = findViewById(R.id.expert_icon);
        expertName = findViewById(R.id.expert_name);
        expertWait = findViewById(R.id.expert_wait);

        // On TV builds both button images are replaced, but only when accept and refuse both exist
        // in the layout. Otherwise the layout's own drawables stay.
        if (AppConfig.isTv() || AppConfig.isTvBox()) {
            if (findViewById(R.id.expert_accept) != null && findViewById(R.id.expert_refuse) != null) {
                Drawable receiveDrawable = getContext().getResources().getDrawable(R.drawable.hp_doctor_receive_tv_btn);
                Drawable refuseDrawable = getContext().getResources().getDrawable(R.drawable.hp_doctor_refuse_tv_btn);

                ((Button) findViewById(R.id.expert_accept)).setCompoundDrawablesWithIntrinsicBounds(null, receiveDrawable, null, null);
                ((Button) findViewById(R.id.expert_refuse)).setCompoundDrawablesWithIntrinsicBounds(null, refuseDrawable, null, null);
            }
        }
    }


    /**
     * These fields are assigned in initView. That runs from the constructor, so they are set
     * before any public method can be called.
     */
    private ImageView expertIcon;
    private TextView expertName;
    private WaitView expertWait;

    /**
     * A null listener is ignored, which keeps an earlier listener on the button. Refuse behaves
     * the same.
     */
    public void setAcceptListener(View.OnClickListener listener) {
        if (listener != null) {
            findViewById(R.id.expert_accept).setOnClickListener(listener);
        }
    }

    public void setRefuseListener(View.OnClickListener listener) {
        if (listener != null) {
            findViewById(R.id.expert_refuse).setOnClickListener(listener);
        }
    }

    public TextView getExpertName() {
        return expertName;
    }

    public ImageView getExpertIcon() {
        return expertIcon;
    }

    /**
     * Both animation calls are no-ops when the layout has no expert_wait view.
     */
    public void startWaitAnim() {
        if (expertWait != null) expertWait.start();
    }

    public void stopWaitAnim() {
        if (expertWait != null) expertWait.stop();
    }


}
