package com.obdarex.cameralib.listener;

/** The capture button's gestures: a tap, a long press and its release. */
public interface RecordListener {
    /** A tap: take a photo. */
    void takePicture();

    /** A long press: start recording. */
    void recordStart();

    /** Released before the shortest recording: given the time recorded. */
    void recordShort(long duration);

    /** Released, or the longest recording reached: given the time recorded. */
    void recordEnd(long duration);

    /** Zoom asked for while recording. */
    void recordZoom(float zoom);

    /** The recording could not go on. */
    void recordError();
}
