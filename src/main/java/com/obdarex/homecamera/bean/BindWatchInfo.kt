package com.obdarex.homecamera.bean

/**
 * Desc:手表绑定信息类
 */
data class BindWatchInfo(
    var id: Long? = null,
    var deviceUserId: String? = null,
    var bindUserId: String? = null,
    var deviceNo: Long? = null,
    var sn: String? = null,
    var mac: String? = null,
    var updateTime: Long? = null
)
