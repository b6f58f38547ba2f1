// Stand-in for the Weibo SDK's app credentials (not served by Maven Central).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    /**
     * Every argument is ignored and nothing is kept, unlike the Weibo SDK, whose AuthInfo holds
     * the app key, redirect URL and scope.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
