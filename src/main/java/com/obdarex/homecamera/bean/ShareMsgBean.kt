/*
 * Bundles title, content, head text, IM token, friend avatar and share URL as one immutable value.
 */
package com.obdarex.homecamera.bean

data class ShareMsgBean(
        val title: String,
        val content: String,
        val headContent: String,
        val imToken: String,
        val friendAvatar: String,
        val shareUrl: String
)
