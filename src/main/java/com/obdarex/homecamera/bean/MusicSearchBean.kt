/*
 * Generic search result holding an optional list of items.
 */
package com.obdarex.homecamera.bean

data class MusicSearchBean<T>(
        val contentList: ArrayList<T>? = null
)
