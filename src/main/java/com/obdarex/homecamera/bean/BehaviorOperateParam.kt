/*
 * Behavior operation request whose commenter identity and voice or text content are set after
 * construction.
 */
package com.obdarex.homecamera.bean

data class BehaviorOperateParam(
    val behaviorId: Int,
    val parentId: Int,
    val operateType: Int
) {
    var nick: String? = null
    var avatar: String? = null
    var uid: Int = 1
    var voiceUrl: String? = null
    var voiceTime: Int = 0
    var content: String? = null

    /**
     * Sets nick and avatar together, leaving uid and content unchanged.
     */
    fun setUser(nick: String, avatar: String) {
        this.nick = nick
        this.avatar = avatar
    }
}
