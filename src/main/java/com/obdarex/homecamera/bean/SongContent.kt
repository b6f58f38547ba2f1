/*
 * Wraps a single SongExtend value as an immutable data holder with value equality.
 */
package com.obdarex.homecamera.bean

data class SongContent(val songExtend: SongExtend) {

}
