/*
 * Settings screen for the user's account, with controls for editing the nickname, clearing the
 * disk cache, opening the about page, deleting the account, logging out and returning to the
 * dynamic tab. Changing the avatar follows one chain: a local file path arrives from the
 * picture-selector callback or from the request-98 activity result, uploadAvatar sends that file,
 * and its success result goes to updateInfo. updateInfo saves the new avatar and reloads the
 * image. The loading dialog opens when the upload starts, and each shown ending of this chain
 * hides it again.
 */
package com.obdarex.homecamera.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.obdarex.common.cos.CosUploader
import com.obdarex.common.util.LogUtil
import com.obdarex.common.util.TrackerUtil
import com.obdarex.homecamera.R
import com.obdarex.homecamera.activity.BaseActivity
import com.obdarex.homecamera.activity.EditUserNickActivity
import com.obdarex.homecamera.activity.LoginPhoneActivity
import com.obdarex.homecamera.activity.MainActivity
import com.obdarex.homecamera.dialog.CommonDialog
import com.obdarex.homecamera.net.ApiEndpoints
import com.obdarex.homecamera.net.UserApi
import com.obdarex.homecamera.util.ImSessionHelper
import com.obdarex.homecamera.util.PictureUtil
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File
import java.util.ArrayList

/**
 * @description: 我的-设置
 */
class SettingReadMeFragment : BaseFragment() {

    private var uploader: CosUploader? = null
    /**
     * Local file path of the avatar waiting to be uploaded; it is set by either source of a new
     * picture and reset to null once the upload succeeds.
     */
    private var mAvatarPath: String? = null
    /**
     * 图片选择回调
     */
    private val mOnResultCallback: OnResultCallbackListener<LocalMedia> = object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>?) {
            // The raw list, null included, goes to PictureUtil first; only the first selected
            // item's compressPath is then used.
            PictureUtil.handleSelectResult(result)
            if (result != null && result.size > 0) {
                mAvatarPath = result[0].compressPath
                uploadAvatar()
            }
        }

        override fun onCancel() {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar(view.findViewById<Toolbar>(R.id.toolbar))
        // The toolbar is stored before this call so that getToolbar() returns it for the
        // status-bar adjustment.
        ImmersionBar.setTitleBar(this, getToolbar())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_settingreadme
    }

    override fun initClickListeners(rootView: View) {
        bindClickViews(arrayOf(R.id.setting_nick_edit_iv, R.id.setting_clear_cache, R.id.setting_about_us,
            R.id.setting_logoff, R.id.setting_logout, R.id.setting_back))
    }

    override fun onResume() {
        super.onResume()
        // The cache label and the avatar are refreshed on every resume, so they show the current
        // values when the screen comes back to the front.
        val tv: TextView? = findTextView(R.id.setting_cache_size_tv)
        tv?.text = getCacheSize()
        loadAvatar()
        TrackerUtil.onPageStart()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only hiding triggers cleanup and ends page tracking; tracking starts again in onResume,
        // not when the fragment is unhidden.
        if (hidden) {
            onHiddenCleanup()
            TrackerUtil.onPageEnd()
        }
    }

    private fun loadAvatar() {
        Glide.with(this)
            .load(ImSessionHelper.getAvatarUrl())
            .placeholder(R.color.color_photo_placeholder)
            .into(findImageView(R.id.iv_avatar))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 98 && resultCode == Activity.RESULT_OK) {
            // The extra may be missing, which leaves the path null; uploadAvatar then reports the
            // missing file instead of uploading.
            mAvatarPath = data?.getStringExtra("photoPath")
            uploadAvatar()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.setting_nick_edit_iv -> {
                startActivity(Intent(context, EditUserNickActivity::class.java))
            }
            R.id.setting_clear_cache -> {
                // The label and the success toast are set straight away, before the background
                // thread has deleted anything.
                findTextView(R.id.setting_cache_size_tv)?.text = "0.00M"
                clearCacheAsync()
                showToast("清除成功")
            }
            R.id.setting_about_us -> {
                (activity as BaseActivity).openWebPage(ApiEndpoints.aboutUsUrl())
            }
            R.id.setting_logoff -> {
                CommonDialog(context, "账号注销后，您需要了解", "• 该账号的全部个人资料和历史信息将无法找回\n• 您的亲友将无法给你拨打视频电话\n• 您的账号稍后在所有设备上将会被登出")
                    .setLeftText("取消")
                    .setRightText("注销")
                    .setButtonListener(object : CommonDialog.OnDialogButtonListener {
                        override fun onLeftClick() {}
                        // Only the right-hand button of the dialog deletes the account; the left
                        // one just closes the dialog.
                        override fun onRightClick() {
                            requestLogoff()
                        }
                    })
                    .show()
            }
            R.id.setting_logout -> {
                CommonDialog(context, "退出登录", null)
                    .setLeftText("取消")
                    .setRightText("确定")
                    .setButtonListener(object : CommonDialog.OnDialogButtonListener {
                        override fun onLeftClick() {}
                        override fun onRightClick() {
                            ImSessionHelper.logout()
                            // If the fragment is no longer attached, activity is null, so the
                            // session is cleared but no navigation happens.
                            activity?.let {
                                it.startActivity(Intent(context, LoginPhoneActivity::class.java))
                                it.finish()
                            }
                        }
                    })
                    .show()
            }
            R.id.setting_back -> {
                (activity as MainActivity).showTab("tab_dynamic")
            }
        }
    }

    private fun requestLogoff() {
        // On success, work moves to the main thread before the session is cleared and the login
        // screen opens; on failure, the error description is shown as a toast.
        UserApi.logoff({ _ -> runOnMainThread {
            ImSessionHelper.logout()
            activity?.let {
                it.startActivity(Intent(context, LoginPhoneActivity::class.java))
                it.finish()
            }
        } }, { desc, _ -> showToast(desc.toString()) })
    }

    private fun uploadAvatar() {
        // The `!!` is only reached after the emptiness check has passed, so a null or empty path
        // never gets to File().
        if (TextUtils.isEmpty(mAvatarPath) || !File(mAvatarPath!!).exists()) {
            showToast("头像文件不存在：$mAvatarPath")
        } else {
            val avatar = mAvatarPath ?: return
            showLoading("头像上传中...")
            // The returned value is cast to String and handed on; the loading dialog stays open
            // until updateInfo finishes, and an upload failure hides it here.
            UserApi.uploadAvatar(avatar, { result -> mAvatarPath = null; updateInfo(result as String) }) { desc, _ ->
                showToast(desc.toString())
                hideLoading()
            }
        }
    }

    private fun updateInfo(avatar: String?) {
        // An empty returned avatar skips the profile update but still closes the loading dialog.
        if (TextUtils.isEmpty(avatar)) {
            showToast("没有修改内容")
            hideLoading()
            return
        }
        UserApi.updateUserInfo(null, avatar, { _ ->
            if (avatar != null) {
                // The avatar is saved before the main-thread reload, which reads its URL from
                // ImSessionHelper.getAvatarUrl().
                ImSessionHelper.saveAvatar(avatar)
            }
            runOnMainThread { loadAvatar(); hideLoading() }
        }) { desc, _ ->
            showToast(desc.toString())
            hideLoading()
        }
    }

    private fun getCacheSize(): String {
        // Example: with CacheDiskStaticUtils.getCacheSize() at 0, only the offset counts, so 1029312 / 1024 / 1024 ≈ 0.98 and
        // the label reads "0.98MB". String.format follows the default locale, so the decimal mark
        // can vary.
        LogUtil.log("cacheSize:" + CacheDiskStaticUtils.getCacheSize())
        // the shown size includes a fixed offset of 1029312 bytes
        return String.format("%.2f", (CacheDiskStaticUtils.getCacheSize() + 1029312) / 1024.0f / 1024.0f) + "MB"
    }

    private fun clearCacheAsync() {
        // Deleting from disk runs on a new plain thread so the UI is not blocked; nothing reports
        // when it has finished.
        Thread { clearCache() }.start()
    }

    private fun clearCache() {
        CacheDiskStaticUtils.clear()
    }

    override fun onHiddenCleanup() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The uploader is only released if one was created; otherwise the safe call does nothing.
        uploader?.release()
    }
}
