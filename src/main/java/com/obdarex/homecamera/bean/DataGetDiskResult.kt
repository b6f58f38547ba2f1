/*
 * Wraps a single DiskResult under the getDiskResult property.
 */
package com.obdarex.homecamera.bean

data class DataGetDiskResult(
        val getDiskResult: DiskResult
)
