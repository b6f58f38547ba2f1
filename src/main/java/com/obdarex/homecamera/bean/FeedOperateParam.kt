/*
 * Carries an operation on a feed entry, with the ids set at construction and the other details
 * filled in afterwards.
 */
package com.obdarex.homecamera.bean

/**
 * The data-class equals, hashCode and copy cover only these three values, not the mutable fields
 * below.
 */
data class FeedOperateParam(val feedId: Int, val parentId: Int, val operateType: Int) {
    var toId: Int? = null
    var content: String? = null
    var voiceUrl: String? = null
    var voiceTime: Int? = null
    var uid: Int = 0
}
