/*
 * Wraps a single download URL string as an immutable value.
 */
package com.obdarex.homecamera.bean

data class DataFileDownloadURL(
        val downloadURL: String
)
