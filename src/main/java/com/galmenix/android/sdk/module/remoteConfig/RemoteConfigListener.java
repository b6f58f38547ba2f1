/*
 * Told that the remote settings finished loading; the settings themselves are not passed.
 */
package com.galmenix.android.sdk.module.remoteConfig;

public interface RemoteConfigListener {
    void onLoaded();
}
