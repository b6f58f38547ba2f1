package com.galmenix.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.base.user.UserExtension;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.base.net.NetErrorHelper;
import com.galmenix.android.sdk.base.net.request.NetExecutor;
import com.galmenix.android.sdk.base.utils.MapUtils;
import com.galmenix.android.sdk.base.utils.StringUtils;
import com.galmenix.android.sdk.c.CallListener;
import com.galmenix.android.sdk.c.LoginCallback;
import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.config.HHSDKOptions;
import com.galmenix.android.sdk.module.account.LoginRequest;
import com.galmenix.android.sdk.module.call.CallType;
import com.galmenix.android.sdk.module.call.HHCall;
import com.galmenix.android.sdk.module.url.MessageUrlBuilder;

/**
 * The SDK's entry for the host app: init with its options, login with the user token the host's
 * server issued, calls, and the H5 addresses of the user's medical records.
 */
public class HHDoctor {
    public static void init(Context context, HHSDKOptions options) {
        AppConfig.init(context, options);
    }

    public static void login(Context context, String userToken, LoginCallback callback) {
        if (TextUtils.isEmpty(userToken)) {
            callback.onError("userToken is empty");
            return;
        }
        NetExecutor.execute(context, new LoginRequest(MapUtils.of("userToken", userToken)),
                (UserExtension user) -> {
                    UserManager.saveUser(user, context);
                    callback.onSuccess();
                },
                error -> callback.onError(NetErrorHelper.getErrorMessage(context, error)));
    }

    public static void logOut(Context context) {
        UserManager.saveUser(null, context);
    }

    public static void call(Activity activity, String userToken, CallListener listener) {
        HHCall.create(activity).setUserToken(userToken).setListener(listener).call(CallType.all.getCode());
    }

    /** The record list page; its key is the user's token, which the host's server also holds. */
    public static String getMedicListUrl(Context context, String userToken) {
        return MessageUrlBuilder.buildUrl("/hhsdk/#/pages/record/list?" + StringUtils.toQueryString(MapUtils.of("key", userToken), true));
    }

    public static String getMedicDetailUrl(Context context, String userToken, String medicRecordId) {
        return MessageUrlBuilder.buildUrl("/hhsdk/#/pages/record/detail?"
                + StringUtils.toQueryString(MapUtils.of("key", userToken, "medicRecordId", medicRecordId), true));
    }
}
