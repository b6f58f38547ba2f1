/*
 * Pairs a photo URL with an integer type code as one value.
 */
package com.obdarex.homecamera.bean

data class Photo(val url: String, val type: Int)
