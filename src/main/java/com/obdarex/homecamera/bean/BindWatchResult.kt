/*
 * Wraps a single non-null watch binding record as one result object.
 */
package com.obdarex.homecamera.bean

data class BindWatchResult(
    val bindInfo: BindWatchInfo
)
