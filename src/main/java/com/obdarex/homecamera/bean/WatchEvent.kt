/*
 * Event carrying a watch MAC value, which may be null.
 */
package com.obdarex.homecamera.bean

data class WatchEvent(
    val watchMac: String?
)
