// Stand-in for the TUICalling module's TUICallingImpl: the TRTC call engine can't run here.
package com.tencent.liteav.trtccalling;

import android.content.Context;

public class TUICallingImpl {
    private static TUICallingImpl instance;

    public static synchronized TUICallingImpl sharedInstance(Context context) {
        if (instance == null) {
            instance = new TUICallingImpl();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }
}
