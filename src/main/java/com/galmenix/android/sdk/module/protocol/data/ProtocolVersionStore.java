/*
 * Persists the accepted version under the key "version" in a private preferences file. apply
 * writes in the background, and each save overwrites the last.
 */
package com.galmenix.android.sdk.module.protocol.data;

import android.content.Context;

/**
 * The agreement version the user accepted.
 */
public class ProtocolVersionStore {
    public static void saveVersion(Context context, String version) {
        context.getSharedPreferences("hh_sdk_protocol", Context.MODE_PRIVATE).edit().putString("version", version).apply();
    }
}
