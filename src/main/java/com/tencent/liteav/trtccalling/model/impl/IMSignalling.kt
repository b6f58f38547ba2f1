/*
 * Mutable holder for a signalling message, with an integer type, an untyped payload and a creation
 * time.
 */
package com.tencent.liteav.trtccalling.model.impl

class IMSignalling {
    var type = 0
    var msg: Any? = null
    var createTime: Long = 0
}
