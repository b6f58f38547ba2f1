// Stand-in for the TRTC SDK's beauty filter (com.tencent.liteav.beauty): no frames are drawn here,
// so the settings are only kept.
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public static final int TXBeautyStyleSmooth = 0;
    public static final int TXBeautyStyleNature = 1;
    private int style;
    private float level;

    public void setBeautyStyle(int style) {
        this.style = style;
    }

    public void setBeautyLevel(float level) {
        this.level = level;
    }
}
