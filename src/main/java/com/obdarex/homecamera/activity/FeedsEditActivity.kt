/*
 * Publishes feeds. The picked media travel in the intent and are read again at publish time.
 * publish then takes one of three paths: a video upload, a chain of photo uploads, or text alone.
 * Every path ends in send, which attaches the current device and posts the content, and every
 * failure goes through onFailed, which leaves the screen open for another try.
 */
package com.obdarex.homecamera.activity

import android.Manifest
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.bean.ImageParam
import com.obdarex.homecamera.bean.PublishContentParam
import com.obdarex.homecamera.bean.VideoParam
import com.obdarex.homecamera.util.LoginManager
import com.tencent.liteav.ActionImEvent
import org.greenrobot.eventbus.EventBus

/**
 * Writes a feed for the current device: its text, with the photos or the one video picked before
 * opening it (extra "localMedia"), which are uploaded first and published as their URLs.
 */
class FeedsEditActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_feeds_edit

    override fun initViews() {
        val media = intent.getParcelableArrayListExtra<LocalMedia>("localMedia")
        // The label shows the picked count, or stays empty when there is no media.
        findTextView(R.id.feeds_edit_media_tv).text = if (media.isNullOrEmpty()) "" else "已选 ${media.size} 项"
        setClickListenersById(R.id.feeds_edit_back_tv, R.id.feeds_edit_publish_tv)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.feeds_edit_back_tv -> finish()
            R.id.feeds_edit_publish_tv -> publish(findEditText(R.id.feeds_edit_et).text.toString().trim())
        }
    }

    private fun publish(content: String) {
        val device = LoginManager.deviceInfo
        // Blank text after trimming, or no current device, stops here before any upload starts.
        if (TextUtils.isEmpty(content) || device == null) {
            showToast("请输入内容")
            return
        }
        // The loading state is cleared only in send's success handler or in onFailed.
        loading()
        val media = intent.getParcelableArrayListExtra<LocalMedia>("localMedia").orEmpty()
        // The first video found wins; when there is one, any photos in the same list are not
        // uploaded.
        val video = media.firstOrNull { PictureMimeType.isHasVideo(it.mimeType) }
        when {
            video != null -> uploadVideo(content, video)
            media.isNotEmpty() -> uploadPhotos(content, media, ArrayList())
            else -> send(PublishContentParam(content))
        }
    }

    /** Uploads the photos one after another, then publishes their URLs with their "width*height". */
    private fun uploadPhotos(content: String, photos: List<LocalMedia>, done: ArrayList<ImageParam>) {
        // done.size doubles as the index of the next photo. With three photos, uploads run for 0,
        // 1 and 2, and the fourth call publishes. A failed upload ends the chain through onFailed
        // without publishing.
        if (done.size == photos.size) return send(PublishContentParam(content, done))
        val photo = photos[done.size]
        CameraApi.uploadFile(photo.file(), { url ->
            done.add(ImageParam(url as String, "${photo.width}*${photo.height}"))
            uploadPhotos(content, photos, done)
        }, ::onFailed)
    }

    /** Uploads the video, then its thumbnail when the picker made one, and publishes both. */
    private fun uploadVideo(content: String, video: LocalMedia) {
        // The video goes up first, then its thumbnail. duration is in milliseconds and integer
        // division drops the rest, so 15300 is sent as "15".
        CameraApi.uploadFile(video.file(), { url ->
            val publish = { cover: String? ->
                send(PublishContentParam(content, VideoParam(url as String, (video.duration / 1000).toString(), cover,
                    "${video.width}*${video.height}")))
            }
            val thumbnail = video.videoThumbnailPath
            // publish is shared by both branches, so the content is sent once, with the cover URL
            // or with null.
            if (thumbnail.isNullOrEmpty()) publish(null) else CameraApi.uploadFile(thumbnail, { publish(it as String) }, ::onFailed)
        }, ::onFailed)
    }

    /**
     * Prefers the compressed copy, then the sandbox copy, then the real path, and falls back to
     * path when all three are null or empty.
     */
    private fun LocalMedia.file(): String =
        listOf(compressPath, sandboxPath, realPath).firstOrNull { !it.isNullOrEmpty() } ?: path

    private fun send(param: PublishContentParam) {
        // If no device is current by now, the content is sent without device fields.
        LoginManager.deviceInfo?.run { param.fillDeviceInfo(friendId, deviceId) }
        CameraApi.publishContent(param, {
            hideLoading()
            // The success event is posted before finish, so listeners hear of it while this screen
            // closes.
            EventBus.getDefault().post(ActionImEvent(ActionImEvent.ActionType.TYPE_PUBLISH_SUCC, ""))
            finish()
        }, ::onFailed)
    }

    private fun onFailed(msg: String, code: Int) {
        hideLoading()
        showToast("发布失败：$msg $code")
    }

    companion object {
        private const val DESCRIPTION_TAG = "permission_description"

        /** Shows, at the top of parent, why the camera or the album asks for the given permissions. */
        @JvmStatic
        fun addPermissionDescription(isCamera: Boolean, parent: ViewGroup?, permissions: Array<String>) {
            parent ?: return
            // The microphone text wins over the camera text: a camera request that includes
            // RECORD_AUDIO shows the microphone reason.
            val audio = permissions.contains(Manifest.permission.RECORD_AUDIO)
            parent.addView(TextView(parent.context).apply {
                tag = DESCRIPTION_TAG
                setBackgroundColor(0xCC000000.toInt())
                setTextColor(0xFFFFFFFF.toInt())
                setPadding(32, 32, 32, 32)
                text = when {
                    audio -> "录制视频需要使用麦克风"
                    isCamera -> "拍照和录像需要使用相机"
                    else -> "选择照片和视频需要读取相册"
                }
            })
        }

        @JvmStatic
        fun removePermissionDescription(parent: ViewGroup?) {
            // A null parent, or a parent with no tagged child, does nothing.
            parent?.findViewWithTag<View>(DESCRIPTION_TAG)?.let { parent.removeView(it) }
        }
    }
}
