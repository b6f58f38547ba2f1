/*
 * One device behavior record spanning startTime to endTime, with praise flag, praise list and
 * comments.
 */
package com.obdarex.homecamera.bean

data class BehaviorBean(
    val id: Int,
    val uuid: String,
    val deviceId: String,
    val startTime: Long,
    val endTime: Long,
    val behaviorType: Int,
    val behaviorName: String = "",
    var praise: Boolean = false,
    var userPraiseList: ArrayList<PraiseBean>?,
    var commentList: ArrayList<BehaviorCommentBean>?
) {

    /**
     * Lies outside the primary constructor, so equals, hashCode and copy() ignore it.
     */
    var showTime: Boolean = false
}
