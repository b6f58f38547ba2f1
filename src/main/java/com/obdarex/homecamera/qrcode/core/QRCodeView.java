/*
 * Stacks a SurfaceView preview under a ScanBoxView. startCamera opens the camera and starts the
 * preview at once if the surface exists; otherwise surfaceCreated starts it later. startSpot arms
 * decoding. While spotting and no decode is pending, each frame in onPreviewFrame first updates
 * the brightness report and is then decoded on a single-thread executor. The result returns
 * through the main looper, which clears the busy flag and delivers the first non-null code once.
 * stopCamera releases the camera, and destroy also shuts down the executor and drops the delegate.
 */
package com.obdarex.homecamera.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A scanner view: the back camera's preview under a scan box. While spotting, each preview frame
 * is decoded off the main thread, one at a time; the first code found stops spotting and reaches
 * the delegate, with the ambient brightness reported as it turns dark or bright.
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /** Mean luma (0-255) of a frame under which the scene counts as too dark. */
    private static final int DARK_LUMA = 60;

    private final SurfaceView preview;
    private final ScanBoxView scanBoxView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private Camera camera;
    private Delegate delegate;
    /**
     * decoding is set in onPreviewFrame and cleared only by the post to the main looper, so at
     * most one frame is ever being decoded. dark remembers the last reported brightness state.
     */
    private boolean surfaceReady, spotting, decoding, dark;

    public interface Delegate {
        void onScanSuccess(String result);

        void onAmbientBrightnessChanged(boolean isDark);

        void onOpenCameraError();
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        scanBoxView = new ScanBoxView(context);
        addView(preview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(scanBoxView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Reads a code from a preview frame (NV21), or null when it holds none. */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // there is none. An exception, such as a busy camera or denied permission, is turned
            // into the same null and the same error callback.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) delegate.onOpenCameraError();
            return;
        }
        // Rotates only the on-screen preview for portrait use; the bytes passed to onPreviewFrame
        // keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview once it does.
        if (surfaceReady) startPreview();
    }

    /**
     * Only sets the flag. It stays true until a code is delivered or stopCamera runs, and frames
     * are decoded only while it is set.
     */
    public void startSpot() {
        spotting = true;
    }

    public void stopCamera() {
        spotting = false;
        if (camera != null) {
            // The callback is cleared before the camera is released, so no frame arrives for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void destroy() {
        stopCamera();
        // shutdownNow interrupts a running decode. A result that was already posted still runs,
        // but it delivers nothing because spotting is false and the delegate is null.
        decoder.shutdownNow();
        delegate = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            if (delegate != null) delegate.onOpenCameraError();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Brightness is also measured only while spotting and with no decode pending.
        if (!spotting || decoding || data == null) {
            return;
        }
        // The preview size is read for every frame. In the default NV21 format, the first
        // width*height bytes are the luma plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        reportBrightness(data, size.width * size.height);
        // Set before the hand-off, so later frames are dropped until this decode's result has been
        // posted back.
        decoding = true;
        decoder.execute(() -> {
            String result = processData(data, size.width, size.height);
            mainHandler.post(() -> {
                decoding = false;
                // spotting is checked again because stopCamera may have run during the decode. A
                // null result only lets the next frame be tried.
                if (result != null && spotting) {
                    spotting = false;
                    if (delegate != null) delegate.onScanSuccess(result);
                }
            });
        });
    }

    /** Averages the frame's luma plane, sampling every 16th pixel, and reports a change of state. */
    private void reportBrightness(byte[] data, int lumaSize) {
        long sum = 0;
        int count = 0;
        // Example: a 640x480 frame has 307200 luma bytes, and a step of 16 samples 19200 of them.
        // The data.length bound keeps a short buffer from being read past its end.
        for (int i = 0; i < lumaSize && i < data.length; i += 16, count++) {
            sum += data[i] & 0xFF;
        }
        // Integer mean: a sum of 1,000,000 over 19200 samples is 52, below 60, so the scene is
        // dark. With no samples the scene counts as bright.
        boolean isDark = count > 0 && sum / count < DARK_LUMA;
        // Only changes reach the delegate. Because dark starts false, the first report can only be
        // of darkness.
        if (isDark != dark) {
            dark = isDark;
            if (delegate != null) delegate.onAmbientBrightnessChanged(isDark);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The preview stops with the surface, but the camera stays open; if it is still held,
        // surfaceCreated restarts the preview.
        if (camera != null) camera.stopPreview();
    }
}
