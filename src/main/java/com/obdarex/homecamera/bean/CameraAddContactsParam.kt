/*
 * Contact to add for a camera: user id, optional nick and avatar, mobile.
 */
package com.obdarex.homecamera.bean

data class CameraAddContactsParam(
    val uId: Int,
    val nick: String?,
    val avatar: String?,
    val mobile: String
)
