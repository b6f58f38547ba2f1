/*
 * Carries the on-demand audio parameters sent down to a device.
 */
package com.obdarex.homecamera.bean

//下发给设备的点播内容参数封装
data class LookDemandParam(
        var demandTime :String,//点播时间戳
        var sourceId :String?,//音频在音源中的id（如：音乐id
        var sourceUrl :String?,//音频url（必须出现播放链接）
        var title :String?,//音频标题
        var imgUrl :String?//音频图片（如：音乐封面）
){
        /**
         * Declared in the body, so equals, hashCode, copy and toString ignore these three fields.
         */
        var uid = 0//当前用户id
        var nick :String? = null
        var avatar :String? = null
}
