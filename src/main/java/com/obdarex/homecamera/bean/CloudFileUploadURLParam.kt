/*
 * Upload-address request wrapping a content list request; fixed values describe a single file,
 * while the caller fills cloudID, catalogID, path, size and items.
 */
package com.obdarex.homecamera.bean

/**
 *获取上传地址
 */
data class CloudFileUploadURLParam (
        val param: CloudContentListParam
){
    val cloudType = 1
    var cloudID: String? = null
    val catalogType = 1
    var catalogID: String? = null

    var path: String? = null
    val fileCount = 1
    val manualRename = 2
    var totalSize: Long = 0

    var cloudUploadItem: CloudUploadItem? = null

    var uploadContentList: List<UploadContent>? = null
}
