package com.obdarex.homecamera.bean

/**
 * 云作品备份请求参数
 */
data class CloudCommonParam(
    val listFile: List<CloudUploadItem>
)
