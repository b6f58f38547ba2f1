/*
 * Holds optional text with either an image list or a video; fillDeviceInfo sets the device fields
 * afterwards.
 */
package com.obdarex.homecamera.bean

/**
 * 发布内容所用到的参数
 */
data class PublishContentParam(val content : String? = null) {
    //设备的deviceUid
    var deviceUid: Int = 0
    /**
     * These body properties, like deviceUid above, lie outside the primary constructor, so equals,
     * hashCode and copy ignore them.
     */
    var deviceId: String? = null
    var video: VideoParam? = null
    var imgUrl: List<ImageParam>? = null
    constructor(content: String? = null, imgUrl: List<ImageParam>? = null) : this(content) {
        this.imgUrl = imgUrl
    }

    constructor(content: String? = null, video: VideoParam? = null) : this(content) {
        this.video = video
    }

    fun fillDeviceInfo(deviceUid: Int, deviceId: String) {
        this.deviceUid = deviceUid
        this.deviceId = deviceId
    }

}
