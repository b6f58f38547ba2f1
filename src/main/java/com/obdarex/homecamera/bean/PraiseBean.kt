package com.obdarex.homecamera.bean

/**
 * 点赞用户信息
 * @property id Int              用户Id
 * @property nick String?        昵称
 * @property behaviorId Int      赞类型
 * @property createTime Long
 * @property uid Int
 */
data class PraiseBean(
        val id: Int = 0,
        val nick: String? = null,
        val behaviorId: Int = 0,
        val createTime: Long = 0,
        val uid: Int = 0
)
