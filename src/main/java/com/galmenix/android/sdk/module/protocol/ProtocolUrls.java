/*
 * Builds the user agreement and privacy page urls from a path that carries env as a query
 * parameter.
 */
package com.galmenix.android.sdk.module.protocol;

import com.galmenix.android.sdk.module.url.MessageUrlBuilder;

public class ProtocolUrls {
    public static String userDocUrl(String env) {
        return MessageUrlBuilder.buildUrl("/doc/user?env=" + env);
    }

    public static String privacyDocUrl(String env) {
        return MessageUrlBuilder.buildUrl("/doc/privacy?env=" + env);
    }
}
