/*
 * Wraps one music content item and derives the icon, name and description text shown for it, with
 * fallbacks when fields are absent.
 */
package com.obdarex.homecamera.bean

data class MusicBean(
        val content: MusicContent? = null,
        val contentId: String? = null,
        val contentName: String? = null,
        val contentType: Int = 0,
        val pic: List<String>?
) {
        fun fetchIcon():String{
                // A null or empty picture list yields an empty icon.
                if (pic.isNullOrEmpty()){
                        return ""
                }
                return pic[0].replaceHttps()
        }
        fun fetchName():String{
                return contentName ?: ""
        }
        fun fetchDesc():String{
                // A null singer list gives an empty string; an empty list gives the unknown-writer
                // text.
                var desc = content?.songExtend?.singer?.run {
                        if (isNotEmpty()){
                                get(0)?.name.toString()
                        }else{
                                "未知作家"
                        }
                } ?: ""
                // The first album name is appended after a dot: singer A and album B give A•B.
                content?.songExtend?.album?.run {
                        if (isNotEmpty()){
                                desc = "$desc•${get(0)?.name}"
                        }
                }
                return desc
        }
}
