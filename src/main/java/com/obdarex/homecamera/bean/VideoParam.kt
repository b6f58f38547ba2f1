/*
 * Nullable video URL, video time, image URL and image size strings.
 */
package com.obdarex.homecamera.bean

data class VideoParam(
    val videoUrl:String?=null,
    val videoTime:String?=null,
    val imgUrl:String?=null,
    val imgSize:String?=null
)
