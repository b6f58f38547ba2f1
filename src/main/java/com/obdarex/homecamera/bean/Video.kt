/*
 * Holds a video's URLs, duration and image size, and formats the duration as minutes and seconds.
 */
package com.obdarex.homecamera.bean

data class Video(val videoUrl: String? = null, val videoTime: Int = 0,
                 val imgUrl: String? = null, val imgSize: String? = null) {

    /**
     * Splits videoTime into whole minutes and leftover seconds, each padded to two digits: 125
     * gives "02:05", and minutes are not capped, so 3725 gives "62:05".
     */
    fun getVTime(): String {
        val min = String.format("%02d", videoTime/60)
        val sec = String.format("%02d", videoTime%60)
        return "$min:$sec"
    }
}
