/*
 * A recommended music entry with icon, name and description helpers; unlike MusicBean, its picture
 * list is non-null.
 */
package com.obdarex.homecamera.bean

data class MusicRecommend(
        val contentId: String?,
        val contentType: Int,
        val contentName: String?,
        val pic: List<String>,
        val collectFlag: Int,
        val content: SongContent?
){
        fun fetchIcon():String{
                if (pic.isEmpty()){
                        return ""
                }
                return pic[0].replaceHttps()
        }
        fun fetchName():String{
                return contentName ?: ""
        }
        fun fetchDesc():String{
                // Takes the first singer's name; a missing content, list, entry or name gives the
                // unknown-author text.
                return content?.songExtend?.singer?.getOrNull(0)?.name ?: "未知作者"
        }
}
