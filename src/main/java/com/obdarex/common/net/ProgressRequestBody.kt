/*
 * Wraps a multipart body so that sending it reports byte progress to an optional listener, tagged
 * with a file key and path. Content type and length come from the wrapped body. writeTo sends the
 * body's bytes through an inner forwarding sink, which adds each chunk to a shared counter and
 * then passes it on.
 */
package com.obdarex.common.net

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.MultipartBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class ProgressRequestBody(body : MultipartBody,
                          val fileKey: String,
                          val filePath: String,
                          val listener : ProgressListener?) : RequestBody() {

    private val body: RequestBody = body

    override fun contentType(): MediaType? {
        return body.contentType()
    }

    override fun contentLength(): Long {
        return body.contentLength()
    }

    override fun writeTo(sink: BufferedSink) {
        // Reset so that each call to writeTo counts from zero rather than adding to the previous
        // run, for example when the request is written again.
        bytesWritten = 0L
        // The buffer sits in front of ProgressSink, so progress is reported for each chunk the
        // buffer emits, not for each write call the body makes.
        val progressSink = ProgressSink(sink, contentLength()).buffer()
        body.writeTo(progressSink)

        // Without this flush, bytes still held in the buffer would never reach ProgressSink or the
        // real sink, and the last progress update would be lost.
        progressSink.flush()
    }

    /**
     * Shared with ProgressSink because it is an inner class; only writeTo resets it.
     */
    private var bytesWritten = 0L
    inner class ProgressSink(delegate: Sink, private val totalLength: Long) : ForwardingSink(delegate) {
        override fun write(source: Buffer, byteCount: Long) {
            bytesWritten += byteCount

            // Once the count passes the total, the overshoot is reported instead; for example, a
            // total of 100 with 130 written reports 30.
            if (bytesWritten > totalLength) {
                listener?.onProgress(totalLength, bytesWritten - totalLength, fileKey, filePath)
            } else {
                listener?.onProgress(totalLength, bytesWritten, fileKey, filePath)
            }

            // Progress is reported before the bytes are handed to the delegate sink.
            super.write(source, byteCount)
        }
    }

}
