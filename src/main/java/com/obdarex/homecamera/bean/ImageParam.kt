/*
 * Holds an optional image URL and size, both kept as nullable strings.
 */
package com.obdarex.homecamera.bean

data class ImageParam(val imgUrl: String? = null, val imgSize: String? = null)
