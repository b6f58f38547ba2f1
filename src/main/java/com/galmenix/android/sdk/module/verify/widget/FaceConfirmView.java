/*
 * A panel that shows the name and ID card text of the person to be face-verified and can switch to
 * a guardian's details before verification starts. setUserInfo binds a user and always resets to
 * self mode. The guardian button then flips guardianMode and swaps the shown texts through
 * toggleIdentity. The start button reports the current mode to the listener. toggleIdentity reads
 * the bound user, so setUserInfo is expected to run before the guardian button is tapped.
 */
package com.galmenix.android.sdk.module.verify.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.uikit.widget.LoadingDialog;

/**
 * 提供认证信息的View
 */
public class FaceConfirmView extends FrameLayout {

    private final LoadingDialog helper;
    private HHUserPro userInfo;
    private TextView nameView, cardInfoView, tipView;
    private boolean guardianMode = false; //默认为非监护人验证
    private Button guardianButton;
    private FaceVerifyListener listener;

    public interface FaceVerifyListener {
        public void onStart(boolean guardianMode);
    }

    public FaceConfirmView(Context context) {
        super(context);
        helper = new LoadingDialog();
        initViews();
    }

    public FaceConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new LoadingDialog();
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.hh_face_verify_info_layout, this);
        nameView = findViewById(R.id.hh_name);
        cardInfoView = findViewById(R.id.hh_id_card_text);
        tipView = findViewById(R.id.hh_face_verify_tip);
        findViewById(R.id.hh_start_face_verify).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset, in which case start taps do nothing until
                // setOnStartListener is called.
                if (listener != null) {
                    listener.onStart(guardianMode);
                }
            }
        });
        guardianButton = findViewById(R.id.hh_guardian_face_verify);
        guardianButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleIdentity();
            }
        });
    }

    /**
     * 切换监护人信息和非监护人信息
     */
    private void toggleIdentity() {
        // The mode flips first so the texts below already show the new identity. The button label
        // then names the other person, the one a further tap would switch to.
        guardianMode = !guardianMode;
        if (nameView != null) {
            nameView.setText(guardianMode? userInfo.getGuardianName(): userInfo.getVerifyName());
        }
        if (cardInfoView != null) {
            cardInfoView.setText(guardianMode? userInfo.getGuardianCardInfo() : userInfo.getVerifyIdCard());
        }
        guardianButton.setText(guardianMode
                ? getContext().getString(R.string.hh_self_face_verify_btn_title, userInfo.getVerifyName())
                : getContext().getString(R.string.hh_guardian_face_verify_btn_title, userInfo.getGuardianName()));
    }

    public void setOnStartListener(FaceVerifyListener l)  {
        this.listener = l;
    }

    public void setUserInfo(HHUserPro info) {
        bindUserInfo(info);
    }

    private void bindUserInfo(HHUserPro info) {
        // A null user is ignored, and the previous binding and mode stay in place.
        if (info == null) return;
        userInfo = info;
        // Rebinding always returns to self mode, so the mode matches the self texts set just
        // below.
        guardianMode = false;
        if (nameView != null) {
            nameView.setText(userInfo.getVerifyName());
        }
        if (cardInfoView != null) {
            cardInfoView.setText(userInfo.getVerifyIdCard());
        }
        // The guardian option is shown only when both the guardian name and card info are
        // non-empty. Otherwise this method leaves the button and tip visibility as it was, for
        // example as set by an earlier binding.
        if (!TextUtils.isEmpty(info.getGuardianName()) && !TextUtils.isEmpty(info.getGuardianCardInfo())) {
            //允许监护人人脸验证
            guardianButton.setText(getContext().getString(R.string.hh_guardian_face_verify_btn_title, info.getGuardianName()));
            guardianButton.setVisibility(VISIBLE);
            tipView.setVisibility(VISIBLE);
        }
    }

    public HHUserPro getUserInfo() {
        return this.userInfo;
    }

}
