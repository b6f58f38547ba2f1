/*
 * Holds reminder time, rate (default 1) and content; uid, nick and avatar are set after
 * construction.
 */
package com.obdarex.homecamera.bean

/**
 * 提醒参数
 */
data class SetReminderParam(val remindTime : String, val remindRate: Int = 1, val remindContent: String) {
    var uid: String? = null
    var nick: String? = null
    var avatar: String? = null
}
