// Stand-in for the TUICalling module's shared call status, which its call screens set.
package com.tencent.liteav.trtccalling.ui.base;

public class Status {
    public enum CALL_STATUS {
        NONE, WAITING, ACCEPT
    }

    public static CALL_STATUS mCallStatus = CALL_STATUS.NONE;
    public static long mBeginTime;
}
