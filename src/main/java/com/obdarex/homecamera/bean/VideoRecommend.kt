/*
 * Recommended video entry with the same fetch methods as VideoBean, for display.
 */
package com.obdarex.homecamera.bean

data class VideoRecommend(
    val id:Int = 0,
    val sourceId:Int = 0,
    val imgUrl:String? = null,
    val position:Int = 0,
    val status:Int = 0,
    val title:String? = null
) {
    fun fetchIcon():String = (imgUrl ?: "").replaceHttps()
    fun fetchName():String = title ?: ""
    /**
     * Returns the same fixed text whatever the fields hold.
     */
    fun fetchDesc():String = "未知作者"
}
