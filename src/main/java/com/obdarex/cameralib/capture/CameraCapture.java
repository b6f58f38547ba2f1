/*
 * Holds the consumer of camera frames and the chosen lens for a camera source; release drops the
 * callback reference but leaves the lens choice as it was.
 */
package com.obdarex.cameralib.capture;

import android.opengl.EGLContext;

/**
 * Camera frames as GL textures, handed to a FrameCallback. The camera is a device this build has
 * not got, so no frame is produced; the chosen lens and the callback are kept as the callers set them.
 */
public class CameraCapture {
    /** Told of each frame: the GL context it lives in, its texture and its size. */
    public interface FrameCallback {
        void onFrame(EGLContext eglContext, int textureId, int width, int height);
    }

    private FrameCallback frameCallback;
    /**
     * Starts on the front lens; each switchCamera call flips it.
     */
    private boolean frontCamera = true;

    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void release() {
        frameCallback = null;
    }
}
