/*
 * Holds a feed id and an operation type, plus a mutable type that defaults to 0.
 */
package com.obdarex.homecamera.bean

data class FeedPraiseParam(
        val feedId: Int,
        var type: Int = 0,
        val operateType: Int
)
