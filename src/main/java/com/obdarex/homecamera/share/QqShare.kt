/*
 * Builds a Bundle of type, title, summary and target URL and passes it to the Tencent instance's
 * shareToQQ or shareToQzone, always with the same IUiListener. The public methods differ only in
 * destination and in whether the bare link is its own title. The flag set by register and cleared
 * by unregister gates every callback, so answers that arrive after unregister are dropped.
 */
package com.obdarex.homecamera.share

import android.app.Activity
import android.os.Bundle
import com.obdarex.homecamera.share.weights.ShareView
import com.tencent.connect.share.QQShare
import com.tencent.connect.share.QzoneShare
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

/**
 * Shares a link to a QQ chat or to QQ Zone through the QQ Open SDK; the SDK's answer goes to the
 * share listener while the helper is registered.
 */
class QqShare(private val activity: Activity) {
    /**
     * Built with the application context; the activity is passed only with each share.
     */
    private val tencent = Tencent.createInstance(QQ_APP_ID, activity.applicationContext)
    private var listener: ShareView.ShareCallback? = null
    private var registered = false
    private val uiListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            // registered starts false, so nothing reaches the listener until register() has been
            // called.
            if (registered) listener?.onSuccess()
        }

        override fun onError(error: UiError) {
            // A null errorMessage is passed on as an empty string.
            if (registered) listener?.onFailure(error.errorMessage ?: "")
        }

        override fun onCancel() {
            if (registered) listener?.onCancel()
        }

        // Warnings are ignored.
        override fun onWarning(code: Int) {}
    }

    fun register() {
        registered = true
    }

    fun unregister() {
        registered = false
    }

    fun setShareListener(listener: ShareView.ShareCallback) {
        this.listener = listener
    }

    /** A link with its title and summary to a QQ chat. */
    fun shareToQq(title: String?, content: String?, description: String?, url: String?) =
        share(false, title, description ?: content, url)

    /** The bare link to a QQ chat, as its own title. */
    fun shareUrlToQq(url: String?) = share(false, url, null, url)

    /** A link with its title and summary to QQ Zone. */
    fun shareToQzone(title: String?, content: String?, description: String?, url: String?) =
        share(true, title, description ?: content, url)

    /** The bare link to QQ Zone, as its own title. */
    fun shareUrlToQzone(url: String?) = share(true, url, null, url)

    private fun share(zone: Boolean, title: String?, summary: String?, url: String?) {
        val params = Bundle()
        // QQ Zone shares use its image-and-text type, and chat shares use QQ's default link type.
        if (zone) params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT)
        else params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        // Title, summary and URL use QQShare's keys for both destinations.
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary)
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        if (zone) tencent.shareToQzone(activity, params, uiListener) else tencent.shareToQQ(activity, params, uiListener)
    }

    companion object {
        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
    }
}
