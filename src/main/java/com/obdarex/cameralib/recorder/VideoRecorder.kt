package com.obdarex.cameralib.recorder

internal interface VideoRecorder {

    fun onPreviewStart()

    /**
     * Preview lifecycle callbacks; the implementation shown here only logs each one.
     */
    fun onPreviewStateChanged(isShort: Boolean, time: Long)

    fun onPreviewStop()

    fun onPreviewReset()
}
