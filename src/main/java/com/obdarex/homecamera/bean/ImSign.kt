/*
 * Pairs a sign string with an integer user id; neither has a default.
 */
package com.obdarex.homecamera.bean

data class ImSign(val sign: String, val imUserId: Int)
