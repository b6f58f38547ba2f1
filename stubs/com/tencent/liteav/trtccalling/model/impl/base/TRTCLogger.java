// Stand-in for the TUICalling module's logger: writes to the Android log.
package com.tencent.liteav.trtccalling.model.impl.base;

import android.util.Log;

public class TRTCLogger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
