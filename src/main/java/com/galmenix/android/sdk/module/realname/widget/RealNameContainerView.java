/*
 * Wraps a RealNameView with a red error line, validating the collected real-name fields and
 * filling the form from a RealNameInfo. validate reads input through getRealName, which
 * substitutes the stored account phone when none was typed, then checks the fields in a fixed
 * order and shows the first failing message.
 */
package com.galmenix.android.sdk.module.realname.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.user.UserExtension;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.module.drug.rx.RealName;
import com.galmenix.android.sdk.module.drug.rx.RealNameValidator;
import com.galmenix.android.sdk.module.realname.model.RealNameInfo;

public class RealNameContainerView extends FrameLayout {
    private RealNameView realNameView;

    private TextView yellowTip;
    private TextView redTip;

    public RealNameContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.hh_sdk_real_name_view_container_new_layout, this);
        yellowTip = findViewById(R.id.tv_hh_yellow_bg_tip);
        redTip = findViewById(R.id.tv_hh_red_tip);
        realNameView = findViewById(R.id.hh_real_name_view);
    }

    public void showError(String error) {
        // An empty or null message hides the red tip; clearError relies on this by passing null.
        redTip.setVisibility(TextUtils.isEmpty(error) ? GONE : VISIBLE);
        redTip.setText(error);
    }

    public boolean validate() {
        return validate(getRealName());
    }

    public boolean validate(RealName realName) {
        // Checks stop at the first failure, in this order: name, ID number, empty phone while the
        // phone row is shown, ID-card format when the type is ID_CARD, then phone length. Example:
        // a shown phone of "12345" passes the empty check but fails the length check, since 5 < 6.
        if (TextUtils.isEmpty(realName.name)) {
            showError(getContext().getString(R.string.hp_real_name_name_tips));
            return false;
        }
        if (TextUtils.isEmpty(realName.idCard)) {
            showError(getContext().getString(R.string.hp_real_name_id_card_empty_tips));
            return false;
        }
        if (realNameView.isPhoneShown() && TextUtils.isEmpty(realName.phoneNum)) {
            showError(getContext().getString(R.string.hp_real_name_phone_empty_tips));
            return false;
        }
        String cardType = realName.certificateType;
        if (TextUtils.equals(cardType, "ID_CARD") && !RealNameValidator.isValidIdCard(realName.idCard)) {
            showError(getContext().getString(R.string.hp_id_card_active_error));
            return false;
        }
        if (realNameView.isPhoneShown() && (TextUtils.isEmpty(realName.phoneNum) || realName.phoneNum.length() < 6)) {
            showError(getContext().getString(R.string.hp_real_name_phone_error_tips));
            return false;
        }
        clearError();
        return true;
    }

    public void clearError() {
        showError(null);
    }

    public RealName getRealName() {
        // The object comes from RealNameView and is shared across calls, so the substituted
        // account phone stays on it; an empty typed phone is replaced before validate sees it.
        RealName realName = realNameView.getRealName();
        if (TextUtils.isEmpty(realName.phoneNum)) {
            realName.phoneNum = UserManager.getPhone(getContext());
        }
        return realName;
    }

    public void setPhoneHidden(boolean phoneHidden) {
        realNameView.setPhoneHidden(phoneHidden);
    }

    public void fillInfo(RealNameInfo realNameInfo) {
        UserExtension userExtension = UserManager.getExtension(getContext());
        // The phone row is hidden whenever a phone is already known from the info or the user
        // extension, so validate then skips its phone checks.
        if (!TextUtils.isEmpty(realNameInfo.phone) || (userExtension != null && !TextUtils.isEmpty(userExtension.phoneNum))) {
            setPhoneHidden(true);
        } else {
            setPhoneHidden(false);
        }
        //清除所有的输入框
        realNameView.clearInputs();
        // A name equal to the default placeholder string is blanked so the form treats it as no
        // name.
        if(TextUtils.equals(getResources().getString(R.string.hh_real_name_default_name),realNameInfo.name)){
            realNameInfo.setName("");
        }
        realNameView.fillInfo(realNameInfo);
    }


    public void reset() {
        realNameView.reset();
    }
}
