/*
 * Holds one operation record on a feed entry, with the operator's nick and avatar. Every field has
 * a default, so it can be built with no arguments.
 */
package com.obdarex.homecamera.bean

data class FeedPraiseBean(val id: Int = 0, val feedId: Int = 0, val parentId: Int = 0,
                          val operateType: Int = 0, val content: String? = null,
                          val operateId: Int = 0,
                          val operateNick: String? = null,
                          val operateAvatar: String? = null,
                          val uid: Int = 0)
