/*
 * Receives upload progress as total and written byte counts, tagged with a file key and path.
 */
package com.obdarex.common.net

interface ProgressListener {
    fun onProgress(totalBytes: Long, writtenBytes: Long, fileKey: String, filePath: String)
}
