/*
 * Sends named usage events to the Countly SDK's shared instance. One-shot events go through
 * recordEvent, and timed events are matching start and end calls on the same key. Each public
 * method fixes its own event name, some adding an index suffix. The exception is trackUpload,
 * which maps a numeric type to a segmentation value.
 */
package com.obdarex.common.util

import ly.count.android.sdk.Countly

object Analytics {

    /**
     * Both return the SDK's Boolean result, which the public start and end wrappers pass straight
     * back to callers.
     */
    private fun startEvent(key: String): Boolean = Countly.sharedInstance().events().startEvent(key)
    private fun endEvent(key: String): Boolean = Countly.sharedInstance().events().endEvent(key)
    private fun recordEvent(key: String) = Countly.sharedInstance().events().recordEvent(key)

    fun trackVoipCall() = recordEvent("voip_call")

    /**
     * Records one "upload_file" event, with the source as segmentation and duration passed as the
     * event's duration argument.
     */
    fun trackUpload(type: Int, duration: Int) {
        val params  = HashMap<String, Any>()
        // Type 2 maps to "imagePicker", 1 to "from_record_video", and any other value, including 0
        // or negatives, to "from_snapshot_image".
        val event = when(type){
            2 -> "imagePicker"
            1 -> "from_record_video"
            else -> "from_snapshot_image"
        }

        params["event"] = event
        Countly.sharedInstance().events().recordEvent("upload_file", params, duration)
    }
    /**
     * A timed event needs an end call with the same key; the start and end pairs here use the keys
     * voip_calling, app_home and app_setting.
     */
    fun startVoipCallingEvent(): Boolean = startEvent("voip_calling")
    fun endVoipCallingEvent(): Boolean = endEvent("voip_calling")
    /**
     * Calls the SDK directly rather than through startEvent, with the same effect.
     */
    fun startHomeEvent(): Boolean = Countly.sharedInstance().events().startEvent("app_home")
    fun endHomeEvent(): Boolean = endEvent("app_home")
    fun startSettingEvent(): Boolean = Countly.sharedInstance().events().startEvent("app_setting")
    fun endSettingEvent(): Boolean = endEvent("app_setting")
    fun trackBehaviors() = recordEvent("behaviors_tab")
    fun trackCallButton() = recordEvent("call_button_event")
    fun trackCameraButton() = recordEvent("camera_button_event")
    fun trackDemandButton() = recordEvent("demand_button_event")
    fun trackDemandMusicSuccess() = recordEvent("demand_music_success")
    fun trackDemandVideoSuccess() = recordEvent("demand_video_success")
    fun trackRemindButton() = recordEvent("remind_button_event")
    fun trackRemindSuccess() = recordEvent("remind_success")
    /**
     * The index becomes part of the event name, so index 3 is recorded as "praise_event_3", a
     * separate event for each index.
     */
    fun trackPraise(index: Int) = recordEvent("praise_event_$index")
    fun trackCommentText() = recordEvent("comment_text_event")
    fun trackCommentVoice() = recordEvent("comment_voice_event")
    fun trackCommentVoiceListen() = recordEvent("comment_voice_listen")
    fun trackFeedCreate(index: Int) = recordEvent("feed_create_$index")

    fun trackBanner(index: Int) = recordEvent("click_banner_$index")
}
