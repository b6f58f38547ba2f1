// Stand-in for the TRTC SDK's camera control (com.tencent.liteav.device): there is no camera, so it
// keeps which camera is chosen and the focus settings.
package com.tencent.liteav.device;

public class TXDeviceManager {
    private boolean frontCamera = true;
    private boolean autoFocus = true;
    private int focusX;
    private int focusY;

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public int switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        // Always 0, success, here; the real call can return a negative error code.
        return 0;
    }

    public int enableCameraAutoFocus(boolean enabled) {
        autoFocus = enabled;
        return 0;
    }

    public void setCameraFocusPosition(int x, int y) {
        focusX = x;
        focusY = y;
    }
}
