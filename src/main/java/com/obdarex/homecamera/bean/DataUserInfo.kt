/*
 * Wraps a UserInfo that may be absent and defaults to null.
 */
package com.obdarex.homecamera.bean

data class DataUserInfo(
        val userInfo: UserInfo? = null
)
