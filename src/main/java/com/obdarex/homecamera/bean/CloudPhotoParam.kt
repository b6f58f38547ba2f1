/*
 * Album list request keyed by cloudID; the second constructor carries listFile over from
 * CloudCommonParam.
 */
package com.obdarex.homecamera.bean

/**
 *相册列表参数
 */
data class CloudPhotoParam (
        val cloudID : String,
) {
    constructor(cloudCommonParam: CloudCommonParam, cloudID : String) : this(cloudID) {
        this.listFile = cloudCommonParam.listFile
    }

    var listFile: List<CloudUploadItem>? = null
}
