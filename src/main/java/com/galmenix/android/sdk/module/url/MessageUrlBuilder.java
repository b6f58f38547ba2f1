/*
 * Builds SDK page addresses by appending a hash-route path to the configured server URL. Also
 * builds the shared query map that every page is given.
 */
package com.galmenix.android.sdk.module.url;

import android.content.Context;

import com.galmenix.android.sdk.base.AppConfig;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.base.utils.MapUtils;

import java.util.Map;

/**
 * Addresses of the SDK's H5 pages, on the SDK server's host.
 */
public class MessageUrlBuilder {
    public static String buildUrl(String path) {
        // The host comes from config.AppConfig, while buildParams takes the product id from the
        // imported base AppConfig.
        return com.galmenix.android.sdk.config.AppConfig.serverUrl + path;
    }

    /** The query every SDK page gets: who is asking, for which product. */
    public static Map<String, Object> buildParams(Context context, String pageUrl) {
        // The map holds the product id plus both the user token and the token from UserManager,
        // under separate keys.
        return MapUtils.of("sdkProductId", AppConfig.getSdkProductId(), "userToken", UserManager.getUserToken(context),
                "token", UserManager.getToken(context));
    }

    public static String medicRecordUrl(Context context) {
        return buildUrl("/hhsdk/#/pages/record/list");
    }

    public static String buyVipUrl(Context context) {
        return buildUrl("/hhsdk/#/pages/vip/buy");
    }

    /**
     * The user token is appended as-is to the query after the hash fragment, without encoding.
     */
    public static String orderUrl(String userToken) {
        return buildUrl("/hhsdk/#/pages/order/list?userToken=" + userToken);
    }

    public static String addressUrl(String userToken) {
        return buildUrl("/hhsdk/#/pages/address/list?userToken=" + userToken);
    }
}
