/*
 * Wraps a list of DeviceInfo entries as one value.
 */
package com.obdarex.homecamera.bean

data class DataV10DeviceList(
        val list: List<DeviceInfo>
)
