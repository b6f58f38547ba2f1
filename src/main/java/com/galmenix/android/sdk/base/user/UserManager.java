package com.galmenix.android.sdk.base.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The SDK's session: the account saved at login and refreshed from the server, kept in memory and
 * in the SDK's own preferences.
 */
public class UserManager {
    private static UserExtension staticUser;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hh_sdk_user", Context.MODE_PRIVATE);
    }

    public static boolean hasStaticUser() {
        return staticUser != null;
    }

    public static UserExtension getStaticUser(Context context) {
        return staticUser;
    }

    public static void saveUser(UserExtension user, Context context) {
        staticUser = user;
        prefs(context).edit().putString("user", user == null ? null : new Gson().toJson(user)).apply();
    }

    /** The saved account, or null when nobody is logged in. */
    public static UserExtension getExtension(Context context) {
        if (staticUser == null) {
            staticUser = new Gson().fromJson(prefs(context).getString("user", null), UserExtension.class);
        }
        return staticUser;
    }

    public static String getToken(Context context) {
        UserExtension user = getExtension(context);
        return user == null || user.token == null ? "" : user.token;
    }

    public static String getUuid(Context context) {
        UserExtension user = getExtension(context);
        return user == null || user.uuid == null ? "" : user.uuid;
    }

    public static String getUserToken(Context context) {
        UserExtension user = getExtension(context);
        return user == null || user.userToken == null ? "" : user.userToken;
    }

    public static String getPhone(Context context) {
        UserExtension user = getExtension(context);
        return user == null || user.phoneNum == null ? "" : user.phoneNum;
    }

    /** The user's account in calls: the uuid. */
    public static String getUserId(Context context) {
        return getUuid(context);
    }

    public static String getWatermarkUrl(Context context) {
        UserExtension user = getExtension(context);
        return user == null ? null : user.watermarkUrl;
    }
}
