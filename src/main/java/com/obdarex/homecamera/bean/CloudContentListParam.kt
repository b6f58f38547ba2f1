/*
 * Album content list request, chained from CloudPhotoParam, with fixed type flags and default
 * paging of page 1, five items.
 */
package com.obdarex.homecamera.bean

/**
 * [云相册] 相册内容列表参数
 */
data class CloudContentListParam(
    val catalogID : String,//相册ID
) {
    /**
     * Copies cloudID and listFile, yet equality still compares only catalogID.
     */
    constructor(cloudPhotoParam: CloudPhotoParam, catalogID : String) : this(catalogID) {
        this.cloudID = cloudPhotoParam.cloudID
        this.listFile = cloudPhotoParam.listFile
    }

    val cloudType = 1
    var cloudID: String? = null
    val catalogType = 1
    val pageInfo = CloudPageInfoParam()
    var cloudPath: String? = null
    var listFile: List<CloudUploadItem>? = null
}
