package com.obdarex.homecamera.bean

/**
 * 公共帐户信息
 */
data class CommonAccountInfo (
    val commonAccountInfo: AccountInfo
)
