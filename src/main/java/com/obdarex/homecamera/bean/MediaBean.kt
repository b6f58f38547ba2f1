/*
 * Describes one local image or video file, with a selection flag and a display duration formatted
 * from milliseconds.
 */
package com.obdarex.homecamera.bean

data class MediaBean(
    val type: TYPE,
    val path: String,
    val duration: Long = 0,
    val size: Long,
    val displayName:String,
    val date_modified: Long) {

    var checked: Boolean = false

    enum class TYPE(val type:Int){
        IMAGE(0),
        VIDEO(1)
    }

    /**
     * Recomputed from duration on every read.
     */
    val time get() = parseTime(duration)

    /**
     * Splits milliseconds into two-digit fields and drops hours when they are zero: 3725000 gives
     * 01:02:05, 65000 gives 01:05.
     */
    fun parseTime(time: Long):String{
        val second = time / 1000
        val ss = "" + ((second % 3600) % 60)
        val mm = "" + ((second % 3600) / 60)
        val hh = "" + second / 3600
        val sb = StringBuilder()
        if (hh.toLong() > 0) {
            sb.append("" + hh.toLong() / 10 + hh.toLong() % 10 + ":")
        }
        sb.append("" + mm.toLong() / 10 + mm.toLong() % 10 + ":")
        sb.append("" + ss.toLong() / 10 + ss.toLong() % 10)
        return sb.toString()
    }

}
