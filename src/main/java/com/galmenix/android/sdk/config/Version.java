/*
 * Keeps the SDK version string in one static field shared by all callers. getVersion returns it,
 * falling back to "6.3.0" when it is empty.
 */
package com.galmenix.android.sdk.config;

import android.text.TextUtils;

import java.io.Serializable;

public final class Version implements Serializable {
    private static String version = "6.5.0";
    public static String getVersion() {
        if(TextUtils.isEmpty(version)) version = "6.3.0";
        return version;
    }

    public static void setCommonV(String v) {
        // An empty argument never overwrites the stored version.
        if(TextUtils.isEmpty(v)) return;
        // For any other channel code, v is ignored and the version stays as it was.
        if (TextUtils.equals("3001",AppConfig.getChannelCode()) || TextUtils.equals("3010",AppConfig.getChannelCode()) || TextUtils.equals("3011",AppConfig.getChannelCode())){
            //如果是以上渠道，使用传进来的版本号
            version = v;
        }
    }
}
