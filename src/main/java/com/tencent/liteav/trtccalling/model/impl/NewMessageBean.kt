/*
 * Immutable value holding a user ID and a device ID, compared by both.
 */
package com.tencent.liteav.trtccalling.model.impl

data class NewMessageBean(val uId: Int, val deviceUid: Int)
