/*
 * Carries a demand entry whose source fields may be null.
 */
package com.obdarex.homecamera.bean

data class ListenDemandParam(val demandTime: String, val sourceId: String?, val sourceType: Int,
                             val sourceUrl: String?, val title: String?, val imgUrl: String?) {
    /**
     * These three fields sit outside the constructor, so equals, hashCode and copy ignore them.
     */
    var uid: Int = 0
    var nick: String? = null
    var avatar: String? = null
}
