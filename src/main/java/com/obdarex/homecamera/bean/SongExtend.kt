/*
 * Holds optional singer and album lists of NameValue entries; either list may be null.
 */
package com.obdarex.homecamera.bean

data class SongExtend(val singer: List<NameValue>?, val album: List<NameValue>?) {

}
