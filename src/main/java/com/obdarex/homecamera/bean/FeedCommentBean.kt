/*
 * Models one comment, text or voice, with author and reply-target details, and reports whether the
 * signed-in user wrote it and whether it is audio.
 */
package com.obdarex.homecamera.bean

import android.text.TextUtils
import com.obdarex.homecamera.util.LoginManager

/**
 * 评论
 */
data class FeedCommentBean(
        var feedId: Int = 0,
        val content: String? = null,//文本内容
        var voiceUrl: String? = null,//音频地址
        var voiceTime: Int = 0,//音频时长
        var createTime: Long = 0,//创建时间
        var operateId: Int = 0,//评论人ID
        var operateNick: String? = null,//用户昵称
        var operateAvatar: String? = null,//用户头像url
        var toId: Int = 0,//被评论人ID
        var toNick: String? = null//被评论人昵称
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it; starts false.
     */
    var isToday: Boolean = false//是否是今天

    /**
     * 是否是自己的评论
     */
    fun isMine(): Boolean {
        val userId = LoginManager.userId
        return userId != null && this.operateId == userId.toInt()
    }

    /**
     * 是否是语音评论
     */
    fun isAudio(): Boolean {
        // A null or empty voiceUrl counts as a text comment.
        return !TextUtils.isEmpty(this.voiceUrl)
    }

    fun getVoiceTimeText(): String = voiceTime.toString()+ "″"
}
