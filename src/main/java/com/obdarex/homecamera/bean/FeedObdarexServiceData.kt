/*
 * Adds service visit details, complaint text and a score to the fields inherited from
 * BaseFeedData.
 */
package com.obdarex.homecamera.bean

class FeedObdarexServiceData: BaseFeedData() {

    var serviceName : String? = null
    /**
     * 服务人员头像
     */
    var serviceImgUrl : String? = null
    /**
     * 服务人员电话
     */
    var visitMobile : String? = null
    /**
     * 拜访人员
     */
    var visitName : String? = null
    /**
     * 投诉
     */
    var complaint : String? = null
    /**
     * 评分
     */
    var score = 0

    /**
     * Ignores type and always returns an empty string.
     */
    override fun getContent(type : Int): String {
        return ""
    }
}
