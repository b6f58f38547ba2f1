/*
 * Feed data type whose getContent ignores the type and returns an empty string.
 */
package com.obdarex.homecamera.bean

class ShopData : BaseFeedData() {
    override fun getContent(type: Int): String {
        return ""
    }
}
