package com.obdarex.homecamera.bean

/**
 * AutoLogin
 */

data class DataAutoLogin(
    val uid: Int,
    val new: Boolean,
    val imToken: String,
    val accessExpiresIn: Long,
    val token: String,
    val refreshToken: String,
    val refreshExpiresIn: Long,
    val imTokenExpiresIn: Int,
    val info: InfoBean
)
