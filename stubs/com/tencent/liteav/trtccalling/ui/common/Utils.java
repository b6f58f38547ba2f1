// Stand-in for the TUICalling module's UI helper: keeps a call screen on over the lock screen.
package com.tencent.liteav.trtccalling.ui.common;

import android.view.Window;
import android.view.WindowManager;

public class Utils {
    public static void setScreenLockParams(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
}
