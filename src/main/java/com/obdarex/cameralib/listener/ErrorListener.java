/*
 * Carries no cause, so every failure gets the same handling.
 */
package com.obdarex.cameralib.listener;

/** Told that the camera failed or was given up, so the caller can ask for its permission again. */
public interface ErrorListener {
    void onError();
}
