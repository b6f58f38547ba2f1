// Stand-in for the TUICalling module's TRTCCalling: the TRTC call engine can't run here, so a call
// is only written to the log.
package com.tencent.liteav.trtccalling.model;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class TRTCCalling {
    private static TRTCCalling instance;

    public static synchronized TRTCCalling sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCalling();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void call(List<String> userIdList, int type) {
        Log.i("TRTCCalling", "call " + userIdList + " type " + type);
    }
}
