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
        // For example, isShort=true and time=1500 log "isShort=true -> time=1500".
        val msg = "isShort=$isShort -> time=$time"
        Logger.logFormatted("PreviewState", msg)
    }

    override fun startRecord() {
        Logger.logCallerLocation()
    }

    companion object {

    }
}
