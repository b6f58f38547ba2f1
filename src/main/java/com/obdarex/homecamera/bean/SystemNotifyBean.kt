/*
 * Holds one notification record. Every field defaults to zero or null, so the no-argument
 * constructor works and partly filled instances are possible.
 */
package com.obdarex.homecamera.bean

data class SystemNotifyBean(val id: Int = 0, val type: Int = 0, val systemType: Int = 0,
                            val skipType: Int = 0, val content: String? = null, val friendId: Int = 0,
                            val status: Int = 0, val createTime: Long = 0, val updateTime: Long = 0,
                            val notifyTime: Long = 0, val uid: Int = 0, val imgUrl: String? = null,
                            val videoUrl: String? = null, val href: String? = null) {

}
