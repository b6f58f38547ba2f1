/*
 * A text or voice comment on a behavior, whose time shows voiceTime seconds as mm:ss.
 */
package com.obdarex.homecamera.bean

data class BehaviorCommentBean(
    val id: Int = 0,
    val nick: String,
    var voiceUrl: String? = null,
    var voiceTime: Int = 0,
    var content: String? = null,
    val uid: Int = 0
) {

    var pos = 1
    /**
     * E.g. voiceTime 125 gives 02:05; minutes above 99 print with more digits.
     */
    val time: String
        get() {
            val m = String.format("%02d", voiceTime / 60)
            val s = String.format("%02d", voiceTime % 60)
            return "$m:$s"
        }
}
