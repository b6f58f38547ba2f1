/*
 * Holds the optional song extension nested inside a music item's content.
 */
package com.obdarex.homecamera.bean

data class MusicContent(
        val songExtend: SongExtend? = null
)
