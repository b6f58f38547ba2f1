/*
 * register() registers the app key and redirect URL with the Weibo API. shareWebpage checks for
 * the client, builds a WeiboMultiMessage and passes it to the SDK with the activity. In this class
 * only the missing-client check reports to the listener.
 */
package com.obdarex.homecamera.share

import android.app.Activity
import com.obdarex.homecamera.share.weights.ShareView
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.WBAPIFactory

/**
 * Shares a link to Weibo through the Weibo SDK, which hands it to the Weibo app; without the app
 * the share fails at once.
 */
class SinaShare(private val activity: Activity) {
    private val api = WBAPIFactory.createWBAPI(activity)
    private var listener: ShareView.ShareCallback? = null

    fun register() {
        api.registerApp(activity, AuthInfo(activity, WB_APP_KEY, WB_REDIRECT_URL, ""))
    }

    /**
     * Nothing needs releasing.
     */
    fun unregister() {}

    fun setShareListener(listener: ShareView.ShareCallback) {
        this.listener = listener
    }

    /** Type 1: the link as a web page with its title and description; otherwise the bare link as text. */
    fun shareWebpage(type: Int, title: String?, content: String?, description: String?, url: String?) {
        if (!api.isWBAppInstalled) {
            listener?.onFailure("Weibo is not installed")
            return
        }
        val message = WeiboMultiMessage()
        // With type 1 the text is content; any other type sends only the URL as text, with no
        // media object.
        message.textObject = TextObject().apply { text = if (type == 1) content else url }
        if (type == 1) {
            message.mediaObject = WebpageObject().apply {
                // Both identify and actionUrl take the URL, and defaultText takes the content.
                identify = url
                this.title = title
                this.description = description
                actionUrl = url
                defaultText = content
            }
        }
        api.shareMessage(activity, message, true)
    }

    companion object {
        private const val WB_APP_KEY = "YOUR_WB_APP_KEY"
        private const val WB_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html"
    }
}
