/*
 * A lazily created singleton that holds the device orientation, snapped to the nearest quarter
 * turn by an OrientationEventListener, and the error listener. Orientation updates only after
 * register is called with a Context. register replaces any earlier listener, and unregister or
 * release stop it. release also drops the error listener but keeps the instance.
 */
package com.obdarex.cameralib;

import android.content.Context;
import android.view.OrientationEventListener;

import com.obdarex.cameralib.listener.ErrorListener;

/**
 * The camera's shared state: the device orientation (0, 90, 180 or 270 degrees) that photos and
 * recordings are turned by, and the listener told when the camera fails.
 */
public class CameraManager {
    private static CameraManager instance;

    /**
     * Stays 0 until the first known reading, and keeps its last value while the device reports
     * ORIENTATION_UNKNOWN.
     */
    public int orientation = 0;
    private OrientationEventListener orientationListener;
    private ErrorListener errorListener;

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    public void register(Context context) {
        // Disabling any earlier listener first keeps only one active.
        unregister(context);
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees != ORIENTATION_UNKNOWN) {
                    // Rounds to the nearest multiple of 90. For example, 44 gives 89 / 90 * 90 = 0
                    // and 46 gives 90. 350 gives 395 / 90 * 90 = 360, which % 360 turns into 0.
                    orientation = (degrees + 45) / 90 * 90 % 360;
                }
            }
        };
        orientationListener.enable();
    }

    public void unregister(Context context) {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /** Reopens the camera. The camera is a device this build has not got: there is none to reopen. */
    public void restart() {
    }

    public static synchronized void release() {
        if (instance != null) {
            // unregister does not use its context, so null is passed.
            instance.unregister(null);
            instance.errorListener = null;
        }
    }
}
