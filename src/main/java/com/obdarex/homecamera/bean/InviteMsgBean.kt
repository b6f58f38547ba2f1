/*
 * Describes an invite message that embeds the inviting user's InfoBean.
 */
package com.obdarex.homecamera.bean

data class InviteMsgBean(
        val isV10: Boolean,
        val indexUrl: String,
        val content: String,
        val user: InfoBean
)
