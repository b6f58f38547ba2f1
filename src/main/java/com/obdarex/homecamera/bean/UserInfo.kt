/*
 * Holds user profile fields with null or zero defaults; only status can change after construction.
 */
package com.obdarex.homecamera.bean

data class UserInfo(val uid: Int = 0, val name: String? = null, val avatar: String? = null,
                    val mobile: String? = null, var status: Int = 0, val userCode: String? = null) {

}
