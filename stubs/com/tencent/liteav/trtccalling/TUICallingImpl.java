// Stand-in for the TUICalling module's TUICallingImpl: the TRTC call engine can't run here.
package com.tencent.liteav.trtccalling;

import android.content.Context;

public class TUICallingImpl implements TUICalling {
    private static TUICallingImpl instance;
    private String[] callees = new String[0];
    private Type callType;

    public static synchronized TUICallingImpl sharedInstance(Context context) {
        if (instance == null) {
            instance = new TUICallingImpl();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    /** Only recorded (see TRTCCalling). */
    @Override
    public void call(String[] userIDs, Type type) {
        callees = userIDs.clone();
        callType = type;
    }

    public String[] getCallees() {
        return callees;
    }

    public Type getCallType() {
        return callType;
    }
}
