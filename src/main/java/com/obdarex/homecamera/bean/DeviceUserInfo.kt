/*
 * Holds a device user's profile; all fifteen fields are non-null with no defaults, so every one
 * must be supplied.
 */
package com.obdarex.homecamera.bean

data class DeviceUserInfo(
    var uid: String,
    var name: String,
    var avatar: String,
    var type: Int,
    var birthday: Long,
    var gender: Int,
    var status: Int,
    var userCode: String,
    var worldName: String,
    var worldAvatar: String,
    var createTime: Long,
    var updateTime: Long,
    var height: Long,
    var weight: Long,
    var targetStep: Long
)
