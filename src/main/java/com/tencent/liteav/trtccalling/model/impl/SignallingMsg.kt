/*
 * A bare mutable holder; nick stays null until someone assigns it.
 */
package com.tencent.liteav.trtccalling.model.impl

/**
 * An IM signalling message; nick is the sender's nickname.
 */
class SignallingMsg {
    var nick: String? = null
}
