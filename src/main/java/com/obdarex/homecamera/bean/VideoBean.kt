/*
 * Video item model whose fetch methods turn nullable fields into non-null display strings.
 */
package com.obdarex.homecamera.bean

data class VideoBean(
    val id:Long = 0,
    val imgUrl:String? = null,
    val sourceId:String? = null,
    val name:String? = null,
    val recommendation:String? = null
) {
    /**
     * A missing URL becomes an empty string before replaceHttps is applied.
     */
    fun fetchIcon():String = (imgUrl ?: "").replaceHttps()
    fun fetchName():String = name ?: ""
    fun fetchDesc():String = recommendation ?: ""
}
