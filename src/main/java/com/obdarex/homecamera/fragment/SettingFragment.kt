/*
 * Settings screen covering avatar change, nickname edit, cache size and clearing, the about page,
 * logout and account deletion. An avatar change flows from either the pick dialog
 * (`mediaPickCallback`) or `onActivityResult` into `avatarPath`. From there `uploadAvatar` uploads
 * the file, `updateAvatar` sends the returned URL to `CameraApi.updateUser`, saves it in
 * `LoginManager`, and `refreshUserInfo` redraws it. A loading indicator stays up from the start of
 * the upload until the update finishes or either call fails. Each `onResume` recomputes the cache
 * size and user info and starts the settings analytics event, which `onHiddenChanged` ends when
 * the fragment is hidden.
 */
package com.obdarex.homecamera.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.obdarex.common.util.Analytics
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.R
import com.obdarex.homecamera.activity.BaseActivity
import com.obdarex.homecamera.activity.EditUserNickActivity
import com.obdarex.homecamera.activity.LoginPhoneActivity
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.dialog.BottomSelectDialog
import com.obdarex.homecamera.dialog.CommonDialog
import com.obdarex.homecamera.util.ImagePicker
import com.obdarex.homecamera.util.LoginManager
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File

class SettingFragment : BaseFragment() {

    /**
     * The local file waiting to be uploaded. It is written by the picker callback or by
     * `onActivityResult`, and cleared only after a successful upload.
     */
    private var avatarPath: String? = null


    /**
     * One instance serves both camera and gallery picks.
     */
    private val mediaPickCallback = MediaPickCallback()

    private inner class MediaPickCallback : OnResultCallbackListener<LocalMedia> {

        // `ImagePicker` handles the raw result first. Only the first item's compressed path is
        // used, and a null or empty list leaves `avatarPath` unchanged and starts no upload.
        override fun onResult(result: ArrayList<LocalMedia>?) {
            ImagePicker.handleResult(result)
            result?.let {
                if (it.size > 0) {
                    avatarPath = it[0].compressPath
                    uploadAvatar()
                }
            }
        }

        // Cancelling leaves `avatarPath` as it was and starts no upload.
        override fun onCancel() = Unit
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        ImmersionBar.with(this)

    }

    override fun getLayoutId() = R.layout.fragment_setting


    /**
     * These ids are the ones `onClick` dispatches on, so a new clickable setting needs an entry
     * both here and there.
     */
    override fun initViews(rootView: View) {
        setClickListenersById(

                R.id.iv_avatar_edit,

                R.id.setting_nick_edit_iv,


                R.id.setting_clear_cache,

                R.id.setting_about_us,

                R.id.setting_logoff,

                R.id.setting_logout)
        }

    /**
     * This runs on every resume, so changes made on other screens appear on return, for example a
     * nickname saved in `EditUserNickActivity`.
     */
    override fun onResume() {
        super.onResume()

        findTextView(R.id.setting_cache_size_tv)?.text = cacheSizeText()

        refreshUserInfo()
        Analytics.startSettingEvent()
    }

    /**
     * Only hiding ends the analytics event. Showing the fragment again does not restart it, since
     * the event starts only in `onResume`.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            applyImmersionBar()
            Analytics.endSettingEvent()
        }
    }

    private fun refreshUserInfo() {
        Glide.with(this).load(LoginManager.getUserAvatar())
                .placeholder(R.color.color_photo_placeholder).into(findImageView(R.id.iv_avatar))
        findTextView(R.id.tv_user_name)?.text = LoginManager.getUserName()

    }

    override fun applyImmersionBar() {

    }

       override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 98 with an OK result is handled here, and the path is read from the
        // `photoPath` extra.
        if (requestCode == 98 && resultCode == Activity.RESULT_OK) {
            avatarPath = data?.getStringExtra("photoPath")
            uploadAvatar()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.iv_avatar_edit -> showPickDialog()
            R.id.setting_nick_edit_iv -> startActivity(Intent(context, EditUserNickActivity::class.java))

            R.id.setting_clear_cache -> {
                // The label is blanked at once because the clear runs on a background thread. The
                // next `onResume` shows the recomputed size.
                findTextView(R.id.setting_cache_size_tv)?.text = ""
                clearCache()
                showMessage("")
            }
            R.id.setting_about_us -> {

                (activity as BaseActivity).openWebPage("https://app.example/h5/js/privacy.html")
            }
            R.id.setting_logoff -> {
                // Asks for confirmation first; only the right button calls `logoff`, and the left
                // button does nothing.
                CommonDialog(requireContext(), "\u8d26\u53f7\u6ce8\u9500\u540e\uff0c\u60a8\u9700\u8981\u4e86\u89e3",
                        "\u2022 \u8be5\u8d26\u53f7\u7684\u5168\u90e8\u4e2a\u4eba\u8d44\u6599\u548c\u5386\u53f2\u4fe1\u606f\u5c06\u65e0\u6cd5\u627e\u56de\n" +
                        "\u2022 \u60a8\u7684\u4eb2\u53cb\u5c06\u65e0\u6cd5\u7ed9\u4f60\u62e8\u6253\u89c6\u9891\u7535\u8bdd\n" +
                        "\u2022 \u60a8\u7684\u8d26\u53f7\u7a0d\u540e\u5728\u6240\u6709\u8bbe\u5907\u4e0a\u5c06\u4f1a\u88ab\u767b\u51fa")
                        .setLeftText("")
                        .setRightText("")
                        .setListener(object : CommonDialog.ButtonClickListener {
                            override fun onLeftClick() {
                            }

                            override fun onRightClick() {
                                logoff()
                            }

                        }).show()
            }
            R.id.setting_logout -> {
                // Only the right button logs out. It clears the local login, opens the phone login
                // screen and finishes the host activity so this screen cannot be returned to.
                CommonDialog(requireContext(), "", null).setLeftText("").setRightText("")
                        .setListener(object : CommonDialog.ButtonClickListener {
                            override fun onLeftClick() {
                            }

                            override fun onRightClick() {
                                LoginManager.logout()

                                activity?.run {
                                    startActivity(Intent(this@SettingFragment.context, LoginPhoneActivity::class.java))
                                    finish()
                                }
                            }

                        }).show()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * The success path goes through `postTask` before touching the activity and starting the login
     * screen. The error path only shows the message and the code.
     */
    private fun logoff() {

        CameraApi.logoff(callback = {

            postTask {
                LoginManager.logout()
                activity?.run {
                    startActivity(Intent(this@SettingFragment.context, LoginPhoneActivity::class.java))
                    finish()
                }
            }
        }, onError = { errMsg, code ->
            showMessage("$errMsg $code")
        })
    }

    /**
     * Uploads only when the path is non-empty and the file exists. Otherwise it skips the upload
     * and reports the missing file with the current path, which may be null.
     */
    private fun uploadAvatar() {

        avatarPath?.let {
            if (!TextUtils.isEmpty(it) && File(it).exists()) {
                showLoading("")
                // On success the pending path is cleared and the returned value, cast to a String,
                // is handed to `updateAvatar`. The loading indicator stays up until that call
                // finishes.
                CameraApi.uploadFile(it, callback = {
                    avatarPath = null
                    updateAvatar(it as String)
                }, onError = { msg, code ->
                    showMessage("\u5934\u50cf\u4e0a\u4f20\u5931\u8d25\uff1a$msg $code")
                    dismissLoading()
                })
                // This return skips the missing-file message once an upload has started.
                return
            }
        }
        showMessage("\u5934\u50cf\u6587\u4ef6\u4e0d\u5b58\u5728\uff1a$avatarPath")
    }

    /**
     * A null or empty URL is reported and nothing is sent to the server.
     */
    private fun updateAvatar(url: String?) {
        if (TextUtils.isEmpty(url)) {
            showMessage("\u6ca1\u6709\u4fee\u6539\u5185\u5bb9")
            return
        }

        // Sends null as the first argument and the new URL as the second.
        CameraApi.updateUser(null, url, callback = {
            url?.let {
                // The URL is saved before `refreshUserInfo` runs, so Glide loads the new avatar
                // rather than the old one.
                LoginManager.setUserAvatar(it)
            }
            postTask {
                refreshUserInfo()
                dismissLoading()
            }

        }, onError = { errMsg, code ->
            showMessage("\u5934\u50cf\u4fee\u6539\u5931\u8d25\uff1a$errMsg $code")
            dismissLoading()
        })
    }

    /**
     * Converts bytes to MiB by dividing by 1024 twice after adding the offset. For example,
     * 1067840 + 1029312 = 2097152, and 2097152 / 1024 / 1024 = 2.0.
     */
    private fun cacheSizeText():String {
        Logger.debug("cacheSize:${CacheDiskStaticUtils.getCacheSize()}")
        // The shown size includes a fixed offset of 1029312 bytes.
        return "${String.format("", (CacheDiskStaticUtils.getCacheSize() + 1029312) / 1024.0f / 1024.0f)}"
    }

    private fun clearCache() {
        // Disk deletion runs off the main thread. There is no completion callback, so the UI never
        // waits for it.
        Thread {
            CacheDiskStaticUtils.clear()
        }.start()
    }

    private fun showPickDialog() {
        // The dialog is dismissed before a picker opens. Position 0 opens the camera and position
        // 1 the gallery, both with the same `1.0f`, `1.0f` arguments and the shared callback.
        BottomSelectDialog(requireContext(), listOf("", "\u4ece\u624b\u673a\u76f8\u518c\u9009\u62e9")).run {

            setOnItemClickListener { parent, view, position, id ->
                dismiss()
                when (position) {
                    0 -> ImagePicker.openCamera(requireActivity(), 1.0f, 1.0f, mediaPickCallback)
                    1 -> ImagePicker.openGallery(requireActivity(), 1.0f, 1.0f, mediaPickCallback)
                }
            }
            show()
        }
    }

}
