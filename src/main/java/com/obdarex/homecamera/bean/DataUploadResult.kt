/*
 * Wraps an upload result whose type T the caller chooses.
 */
package com.obdarex.homecamera.bean

data class DataUploadResult<T>(
        val uploadResult: T
)
