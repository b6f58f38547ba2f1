/*
 * Wraps the WeChat Open SDK. register() registers the app id with the API and adds a broadcast
 * receiver to the activity. shareWebpage and shareImage build a WXMediaMessage and send it to the
 * chosen scene. The receiver maps WeChat's error code onto the ShareCallback as success, cancel or
 * failure. register must run before sharing for the answer to be heard, and unregister should pair
 * with it because the receiver belongs to the activity.
 */
package com.obdarex.homecamera.share

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.obdarex.homecamera.share.weights.ShareView
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.Serializable

/**
 * Shares to a WeChat chat (scene 0) or Moments (scene 1); WXEntryActivity broadcasts WeChat's
 * answer as "action_wx_share_response", which register() listens for.
 */
class FWXShare(private val activity: Activity) {
    private val api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false)
    private var listener: ShareView.ShareCallback? = null
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a Response under "result" is ignored.
            val response = intent.getSerializableExtra("result") as? Response ?: return
            when (response.errCode) {
                BaseResp.ErrCode.ERR_OK -> listener?.onSuccess()
                BaseResp.ErrCode.ERR_USER_CANCEL -> listener?.onCancel()
                else -> listener?.onFailure(response.errStr)
            }
        }
    }

    fun register() {
        api.registerApp(WX_APP_ID)
        // The answer comes from this app's own WXEntryActivity, so the receiver needn't be exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) activity.registerReceiver(receiver, IntentFilter("action_wx_share_response"), Context.RECEIVER_NOT_EXPORTED)
        else activity.registerReceiver(receiver, IntentFilter("action_wx_share_response"))
    }

    fun unregister() {
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // so this must follow register.
        activity.unregisterReceiver(receiver)
    }

    fun setShareListener(listener: ShareView.ShareCallback) {
        this.listener = listener
    }

    fun shareWebpage(scene: Int, title: String?, content: String?, description: String?, url: String?) {
        val message = WXMediaMessage(WXWebpageObject(url))
        message.title = title
        // When description is null, content is used instead.
        message.description = description ?: content
        send(scene, message)
    }

    fun shareImage(scene: Int, url: String?) {
        // WXImageObject.imagePath takes a path on the device, so url here must name a local file.
        send(scene, WXMediaMessage(WXImageObject().apply { imagePath = url }))
    }

    private fun send(scene: Int, message: WXMediaMessage) {
        val req = SendMessageToWX.Req()
        // The current time in milliseconds, as a string, tags the request; nothing here compares
        // it with the answer.
        req.transaction = System.currentTimeMillis().toString()
        req.message = message
        // Only scene 1 goes to Moments; every other value, not just 0, goes to a chat.
        req.scene = if (scene == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }

    /** WeChat's answer to a share, as broadcast by WXEntryActivity. */
    class Response(resp: BaseResp) : Serializable {
        val errCode = resp.errCode
        /**
         * A null errStr becomes empty, so onFailure always gets a string.
         */
        val errStr: String = resp.errStr ?: ""
    }

    companion object {
        private const val WX_APP_ID = "YOUR_WX_APP_ID"
    }
}
