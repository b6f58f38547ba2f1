/*
 * Thin loader over NetExecutor for the remote config request.
 */
package com.galmenix.android.sdk.module.remoteConfig;

import android.content.Context;

import com.galmenix.android.sdk.base.net.request.NetExecutor;

/** Loads the server's settings for the call screen, then tells the listener. */
public class RemoteConfigLoader {
    public static void load(Context context, RemoteConfigListener listener) {
        // The decoded RemoteConfig is dropped here, so only the fact that the lambda ran reaches
        // the listener.
        NetExecutor.execute(context, new RemoteConfigRequest(), (RemoteConfig loaded) -> listener.onLoaded(), null);
    }
}
