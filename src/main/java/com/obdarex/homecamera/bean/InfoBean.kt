/*
 * Holds a user's profile fields, all non-null and with no defaults.
 */
package com.obdarex.homecamera.bean

data class InfoBean(
        val uid: Int,
        val name: String,
        val avatar: String,
        val mobile: String,
        val userCode: Int
)
