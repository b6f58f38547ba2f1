package com.galmenix.android.sdk.lego.account;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.base.user.UserManager;

public class AccountChecker {
    /** Whether the call account is the signed-in user's own. */
    public static boolean isLocalUser(Context context, String account) {
        return TextUtils.equals(account, UserManager.getUserId(context));
    }
}
