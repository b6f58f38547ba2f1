// Stand-in for the TUICalling module's TRTCCalling: the TRTC call engine can't run here, so a call
// is only recorded (the users and type of the last call).
package com.tencent.liteav.trtccalling.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TRTCCalling {
    public static final int TYPE_AUDIO_CALL = 1;
    public static final int TYPE_VIDEO_CALL = 2;
    private static TRTCCalling instance;
    private List<String> callees = new ArrayList<>();
    private int callType;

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
        callees = new ArrayList<>(userIdList);
        callType = type;
    }

    public List<String> getCallees() {
        return callees;
    }

    public int getCallType() {
        return callType;
    }
}
