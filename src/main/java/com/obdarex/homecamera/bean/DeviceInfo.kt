/*
 * Models one device entry and derives its display name and online status; checked, videoCall and
 * token sit outside the constructor, so equals, hashCode and copy leave them out.
 */
package com.obdarex.homecamera.bean

import android.text.TextUtils

data class DeviceInfo(
        val uid: Int = 0,
        val deviceId: String,
        val id: Int = 0,
        var backgroundImgUrl: String? = null,
        val friendId: Int = 0,
        val friendNick: String? = null,
        val friendAvatar: String? = null,
        var onlineState: Int = 0,
        var noAnswer: Int? = null,
        var remark: String? = null,

        var sex: Int? = null,
        var birthday: Long? = null,
        var bloodType: String? = null,
        var anniversaryDay: List<Anniversary>? = null
) {
    var checked = false
    var videoCall=false
    var token: String? = null

    fun fetchNick(): String? {
        // A null or empty remark falls back to friendNick, which may itself be null.
        return if (TextUtils.isEmpty(remark)) {
            friendNick
        } else {
            remark
        }
    }

    fun online() = onlineState == 1

    fun onLineText() = if (online()) "设备在线" else "设备离线"
}
