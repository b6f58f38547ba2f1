// Stand-in for Tencent push (TPNS), not on any registry: records the registration and the bound
// account of this device.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    private static boolean registered;
    private static String account;

    public static void registerPush(Context context) {
        // No TPNS server is contacted; a non-null context alone counts as registered.
        registered = context != null;
    }

    public static void bindAccount(Context context, String name) {
        if (registered) {
            account = name;
        }
    }

    public static String getAccount() {
        return account;
    }
}
