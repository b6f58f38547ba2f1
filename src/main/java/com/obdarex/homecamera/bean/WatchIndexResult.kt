/*
 * Immutable wrapper holding a single DeviceUserInfo for the watch index.
 */
package com.obdarex.homecamera.bean

data class WatchIndexResult(
    val deviceUserInfo: DeviceUserInfo
)
