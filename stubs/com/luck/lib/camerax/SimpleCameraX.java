// Stand-in for PictureSelector's camerax module (io.github.lucksiege:camerax is not served): the
// settings are ignored and start() opens the system camera for the caller's request code.
package com.luck.lib.camerax;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.luck.lib.camerax.listener.OnSimpleXPermissionDeniedListener;
import com.luck.lib.camerax.listener.OnSimpleXPermissionDescriptionListener;

public class SimpleCameraX {
    public static SimpleCameraX of() {
        return new SimpleCameraX();
    }

    public SimpleCameraX isAutoRotation(boolean enabled) {
        return this;
    }

    public SimpleCameraX setCameraMode(int mode) {
        return this;
    }

    public SimpleCameraX setVideoFrameRate(int rate) {
        return this;
    }

    public SimpleCameraX setVideoBitRate(int rate) {
        return this;
    }

    public SimpleCameraX isDisplayRecordChangeTime(boolean enabled) {
        return this;
    }

    public SimpleCameraX isManualFocusCameraPreview(boolean enabled) {
        return this;
    }

    public SimpleCameraX isZoomCameraPreview(boolean enabled) {
        return this;
    }

    public SimpleCameraX setPermissionDeniedListener(OnSimpleXPermissionDeniedListener listener) {
        return this;
    }

    public SimpleCameraX setPermissionDescriptionListener(OnSimpleXPermissionDescriptionListener listener) {
        return this;
    }

    public SimpleCameraX setImageEngine(CameraImageEngine engine) {
        return this;
    }

    /**
     * Unlike the library, which opens its own camera screen and checks permissions there, this
     * stub checks no permissions, never calls either permission listener, and leaves the context
     * unused.
     */
    public void start(Context context, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }
}
