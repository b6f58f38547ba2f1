/*
 * Describes one VIP benefit and decides whether it belongs in the more-functions list.
 */
package com.galmenix.android.sdk.module.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.galmenix.android.sdk.module.home.right.FuncItemInfo;

import java.io.Serializable;

public final class VipRight implements Serializable {
    public String icon2; //图标
    public String rule;  //配置
    public String productRightStatus;
    public String serviceType;
    public String title; //标题
    public String forwardUrl; //跳转地址

    private boolean isCommonService() {
        return TextUtils.isEmpty(this.serviceType)
                || TextUtils.equals(this.serviceType, "common")
                || TextUtils.equals(this.serviceType, "expert")
                || TextUtils.equals(this.serviceType, "drug");
    }

    /**
     * Shown only when the service type is set and is not common, expert or drug, icon2 is
     * non-empty, the status is exactly normal, and the rule, if any, does not turn isShowUser off.
     * A missing rule, or one that parses to null, counts as shown, while a rule Gson cannot parse
     * throws to the caller.
     */
    public boolean canShowInMoreFunction() {
        boolean showUser = true;
        if (!TextUtils.isEmpty(this.rule)) {
            FuncItemInfo.RuleJson info = (new Gson()).fromJson(rule, FuncItemInfo.RuleJson.class);
            showUser = info == null || info.isShowUser;
        }
        return !isCommonService() &&
                !TextUtils.isEmpty(this.icon2) &&
                TextUtils.equals(this.productRightStatus, "normal") &&
                showUser;
    }
}
