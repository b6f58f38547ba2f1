package com.obdarex.cameralib.recorder

internal interface VideoRecorder {

    fun switchCamera()

    /**
     * Capture lifecycle callbacks; the implementation shown here only logs each one.
     */
    fun stopRecord(isShort: Boolean, time: Long)

    fun takePicture()

    fun startRecord()
}
