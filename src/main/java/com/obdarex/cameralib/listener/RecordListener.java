package com.obdarex.cameralib.listener;

/** The capture button's gestures: a tap, a long press and its release. */
public interface RecordListener {
    /** A tap: take a photo. */
    void start();

    /** A long press: start recording. */
    void stop();

    /** Released before the shortest recording: given the time recorded. */
    void onElapsed(long duration);

    /** Released, or the longest recording reached: given the time recorded. */
    void onMaxDuration(long duration);

    /** Zoom asked for while recording. */
    void onLevel(float value);

    /** The recording could not go on. */
    void release();
}
