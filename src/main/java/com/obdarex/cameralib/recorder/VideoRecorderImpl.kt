package com.obdarex.cameralib.recorder

import com.obdarex.common.util.Logger

/**
 * Logging-only recorder: each callback records the call site or state and has no other effect.
 */
internal class VideoRecorderImpl : VideoRecorder {

    override fun switchCamera() {
        Logger.logCallerLocation()
    }

    override fun takePicture() {
        Logger.logCallerLocation()
    }

    override fun stopRecord(isShort: Boolean, time: Long) {
        // "PreviewState" is the format pattern and has no placeholder, so the line logged is
        // "PreviewState"; msg is not shown.
        val msg = "isShort=$isShort -> time=$time"
        Logger.logFormatted("PreviewState", msg)
    }

    override fun startRecord() {
        Logger.logCallerLocation()
    }

    companion object {

    }
}
