/*
 * Feed entry for a mobile-app reminder that holds its image, times, rate and texts, and turns
 * remindTime into display text; getContent returns an empty string for every type.
 */
package com.obdarex.homecamera.bean

import java.text.SimpleDateFormat

class FeedMobileAppData : BaseFeedData() {
    var imgUrl: String? = null
    var demandTime: Long = 0
    var remindTime: Long = 0
    var remindRate = 0

    var deviceUserId: String? = null

    var headTitle: String? = null
    var title: String? = null
    var remindContent: String? = null
    fun getRemindTimeText():String {
        // A remindRate of 2 shows only hour and minute. Any other rate also shows month and day.
        val format = if (remindRate == 2) {
            SimpleDateFormat("HH点mm分")
        } else {
            SimpleDateFormat("MM月dd日 HH点mm分")
        }
        return format.format(remindTime)
    }

    override fun getContent(type: Int): String {
        return ""
    }

}
