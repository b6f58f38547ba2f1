/*
 * Form for name, ID number and phone, plus a read-only label built from the member's name,
 * relation, remark and, for non-account users, gender and age. It keeps one cached RealName that
 * getRealName refreshes from the inputs and returns to callers, while fillInfo replaces it with a
 * fresh object carrying the known phone.
 */
package com.galmenix.android.sdk.module.realname.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.user.UserExtension;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.module.drug.rx.RealName;
import com.galmenix.android.sdk.module.realname.RealNameUtils;
import com.galmenix.android.sdk.module.realname.model.RealNameInfo;
import com.galmenix.android.sdk.uikit.widget.HHClearEditText;

public class RealNameView extends FrameLayout{
    private TextView nameView;
    private HHClearEditText nameInput;
    private HHClearEditText cardInput;
    private HHClearEditText phoneInput;
    private LinearLayout phoneLayout;
    /**
     * Shared with callers: values they set on the returned object, such as a substituted phone or
     * submit fields, remain on it for later getRealName calls until fillInfo replaces it.
     */
    private RealName realName = null;

    public RealNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.hh_sdk_real_name_view_new_layout, this);

        nameView = findViewById(R.id.tv_hh_name);
        nameInput = findViewById(R.id.et_hh_real_name);
        cardInput = findViewById(R.id.et_hh_card_no);
        phoneInput = findViewById(R.id.et_hh_phone);
        phoneLayout = findViewById(R.id.layout_hh_phone);

    }

    /**
     * 清除所有的输入框内容
     */
    public void clearInputs(){
        // Only the views are emptied; the cached realName keeps its previous values until fillInfo
        // or getRealName overwrite them.
        if(nameView != null){
            nameView.setText("");
        }
        if(nameInput != null){
            nameInput.setText("");
        }
        if(cardInput != null){
            cardInput.setText("");
        }
        if(phoneInput != null){
            phoneInput.setText("");
        }
    }

    public void setPhoneHidden(boolean phoneHidden) {
        phoneLayout.setVisibility(phoneHidden ? GONE : VISIBLE);
    }

    public boolean isPhoneShown() {
        // Reads the row's visibility, so it reflects the last setPhoneHidden call.
        return phoneLayout.getVisibility() == VISIBLE;
    }

    public void fillInfo(RealNameInfo realNameInfo) {
        if (realNameInfo == null) {
            return;
        }
        if(nameView != null){
            StringBuilder nameBuff = new StringBuilder();
            RealNameUtils.appendPart(nameBuff, RealNameUtils.formatPart(getContext(), realNameInfo.name));
            RealNameUtils.appendPart(nameBuff, RealNameUtils.formatPart(getContext(), realNameInfo.relation));
            RealNameUtils.appendPart(nameBuff, RealNameUtils.formatPart(getContext(), realNameInfo.remark));
            UserExtension userExtension = UserManager.getExtension(getContext());
            // Gender and age are appended in parentheses when there is no user extension or it is
            // not an account user.
            if (userExtension == null || !userExtension.isAccount) {
                nameBuff.append(" (" + RealNameUtils.formatGenderAge(getContext(),realNameInfo.gender , realNameInfo.age) + ")");
            }
            nameView.setText(nameBuff);
        }
        // The phone is copied into the input only when non-empty and the input itself is visible;
        // the ID number input is never filled here.
        if ((phoneInput != null)&&(!TextUtils.isEmpty(realNameInfo.phone))&&(phoneInput.getVisibility()==VISIBLE)) {
            phoneInput.setText(realNameInfo.phone);
        }
        if(nameInput != null){
            if(!TextUtils.isEmpty(realNameInfo.name)){
                nameInput.setText(realNameInfo.name);
            }

        }
        // A known phone replaces the cached RealName with a new one holding only that phone, so
        // the phone survives even when the phone row is hidden and getRealName skips that input.
        if(!TextUtils.isEmpty(realNameInfo.phone)){
            realName = new RealName();
            realName.phoneNum = realNameInfo.phone;
        }
    }

    public RealName getRealName() {
        // Name and ID number are overwritten on every call; the phone is read only while its input
        // is visible, otherwise the cached value is kept. certificateType is always set to
        // ID_CARD, so the container's ID-card format check always applies.
        if (realName == null) realName = new RealName();
        if ((this.nameInput != null)&&(!(this.nameInput.getText() == null))) {
            this.realName.name = this.nameInput.getText().toString();
        }
        if ((this.cardInput != null)&&(!(this.cardInput.getText() == null))) {
            this.realName.idCard = this.cardInput.getText().toString();
        }
        if ((this.phoneInput != null)&&(this.phoneInput.getVisibility() == VISIBLE)&&(!(this.phoneInput.getText() == null))) {
            this.realName.phoneNum = this.phoneInput.getText().toString();
        }
        this.realName.certificateType = "ID_CARD";
        return this.realName;
    }

    public void reset() {
    }

}
