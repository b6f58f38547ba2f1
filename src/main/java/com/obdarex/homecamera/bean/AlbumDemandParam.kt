/*
 * Carries one album demand request described by its source, title and image fields.
 */
package com.obdarex.homecamera.bean

data class AlbumDemandParam(
    val demandTime : String,
    val typeId : Int? = 0,
    val sourceId : String?,
    val sourceType : Int,
    val sourceUrl : String? = "",
    val title : String?,
    val imgUrl : String?
){
    /**
     * Declared in the body, so uid, nick and avatar are left out of the generated equals,
     * hashCode, toString and copy.
     */
    var uid     = 0
    var nick    : String? = null
    var avatar  : String? = null
}
