// Stand-in for the Weibo SDK's factory (not served by Maven Central).
package com.sina.weibo.sdk.openapi;

import android.content.Context;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context c, com.sina.weibo.sdk.auth.AuthInfo authInfo) {
            }

            @Override
            public boolean isWBAppInstalled() {
                return false; // there is no Weibo app on this machine
            }

            @Override
            public void shareMessage(android.app.Activity activity, com.sina.weibo.sdk.api.WeiboMultiMessage message, boolean clientOnly) {
            }
        };
    }
}
