// Stand-in for the TRTC SDK's error codes (com.tencent.liteav.TXLiteAVCode).
package com.tencent.liteav;

public class TXLiteAVCode {
    public static final int ERR_ROOM_ENTER_FAIL = -3301;
}
