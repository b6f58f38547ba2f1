/*
 * One stored content entry: name, description, size, nickname and a non-null big-thumbnail URL.
 */
package com.obdarex.homecamera.bean

data class DiskContentInfo(
        val contentDesc:String?,
        val bigthumbnailURL:String,
        val contentSize:Int,
        val nickName:String?,
        val contentName:String?
)
