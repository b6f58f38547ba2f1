package com.obdarex.homecamera.activity

import android.Manifest
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.luck.picture.lib.entity.LocalMedia
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.bean.PublishContentParam
import com.obdarex.homecamera.util.LoginManager
import com.tencent.liteav.ActionImEvent
import org.greenrobot.eventbus.EventBus

/**
 * Writes a text feed for the current device; media picked before opening it (extra "localMedia")
 * are only counted here.
 */
class FeedsEditActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_feeds_edit

    override fun initViews() {
        val media = intent.getParcelableArrayListExtra<LocalMedia>("localMedia")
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
        if (TextUtils.isEmpty(content) || device == null) {
            showToast("请输入内容")
            return
        }
        loading()
        val param = PublishContentParam(content)
        param.fillDeviceInfo(device.friendId, device.deviceId)
        CameraApi.publishContent(param, {
            hideLoading()
            EventBus.getDefault().post(ActionImEvent(ActionImEvent.ActionType.TYPE_PUBLISH_SUCC, ""))
            finish()
        }, { msg, code ->
            hideLoading()
            showToast("发布失败：$msg $code")
        })
    }

    companion object {
        private const val DESCRIPTION_TAG = "permission_description"

        /** Shows, at the top of parent, why the camera or the album asks for the given permissions. */
        @JvmStatic
        fun addPermissionDescription(isCamera: Boolean, parent: ViewGroup?, permissions: Array<String>) {
            parent ?: return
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
            parent?.findViewWithTag<View>(DESCRIPTION_TAG)?.let { parent.removeView(it) }
        }
    }
}
