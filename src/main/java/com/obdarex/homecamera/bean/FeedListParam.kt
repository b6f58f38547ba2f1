/*
 * Paging request parameters: page is fixed at construction, while the device fields are set
 * afterwards through fillDeviceInfo.
 */
package com.obdarex.homecamera.bean

data class FeedListParam(
        val page: Int = 0
) {
    var deviceUid: Int = 0
    var deviceId: String? = null
    var pageCount: Int = 20

    fun fillDeviceInfo(deviceUid: Int, deviceId: String) {
        this.deviceUid = deviceUid
        this.deviceId = deviceId
    }
}
