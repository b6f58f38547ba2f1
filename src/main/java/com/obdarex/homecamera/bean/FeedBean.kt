/*
 * Carries one feed entry with its media, comments, praise data and poster profile, and checks
 * whether the signed-in user posted it.
 */
package com.obdarex.homecamera.bean

import com.obdarex.homecamera.util.LoginManager

/**
 * imgUrl, commentList and userPraiseList lack defaults, so each caller must pass them, even as
 * null.
 */
data class FeedBean(
        val id: Int = 0,
        val uuid: String? = null,
        val feedType: Int = 0,
        val deviceUid: Long = 0,
        val deviceId: String? = null,
        val content: String? = null,
        val createTime: Long = 0,
        val updateTime: Long = 0,
        val status: Int = 0,
        val startTime: Long = 0,
        val endTime: Long = 0,
        val behaviorState: Int = 0,//行为状态
        val video: Video? = null,
        val imgUrl: List<ImageParam>?,
        var commentList: ArrayList<FeedCommentBean>?,
        var userPraiseList: ArrayList<FeedPraiseBean>?,
        var praiseVo: PraiseVo? = null,
        val nick: String? = null,
        val avatar: String? = null,
        val uid: Int = 0,
        var praise: Boolean = false,
        var showMoreBtn: Boolean = false
) {
    /**
     * Feed流是否是自己发布的
     */
    fun isMine(): Boolean {
        val userId = LoginManager.userId
        // A null login id short-circuits to false before toInt runs.
        return userId != null && this.uid == userId.toInt()
    }
}
