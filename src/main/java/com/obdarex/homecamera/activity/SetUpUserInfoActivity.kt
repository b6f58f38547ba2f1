/*
 * Collects a nickname and an optional avatar image, uploading the image first when one was picked.
 * It then saves both through CameraApi.updateUser and copies them into LoginManager. The picked
 * path is kept in photoPath, set either by the ImagePicker callback or by onActivityResult for
 * request 98; an empty path keeps the current avatar. Since fromOnboarding is true, both skipping
 * and a successful save open MainActivity before finishing.
 */
package com.obdarex.homecamera.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.dialog.BottomSelectDialog
import com.obdarex.homecamera.util.ImagePicker
import com.obdarex.homecamera.util.LoginManager
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

class SetUpUserInfoActivity : BaseActivity() {

    /**
     * A constant true, so the MainActivity branches always run.
     */
    private val fromOnboarding = true

    private var photoPath: String? = null
    /**
     * Shared by the camera and gallery picks. Only the first item's compressPath is used; a null
     * or empty result, or a cancel, leaves photoPath unchanged.
     */
    private val resultListener = object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>?) {
            ImagePicker.handleResult(result)
            if (result != null && result.size > 0) {
                photoPath = result.get(0).compressPath
                // 显示到UI
                loadAvatarTarget()
            }
        }

        override fun onCancel() {

        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_set_up_user_info
    }


    override fun applyImmersionBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.commonColor)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.commonColor).navigationBarDarkIcon(true).init()
    }

    override fun initViews() {
        super.initViews()

        setClickListenersById(R.id.set_up_user_info_avatar, R.id.set_up_user_info_confirm_tv, R.id.set_up_user_info_later_tv)

        loadAvatar()
    }

    private fun loadAvatar() {
        // Shows the avatar stored in LoginManager until a new image is picked.
        Glide.with(this).load(LoginManager.getUserAvatar())
            .placeholder(R.drawable.avatar_placeholder).into(findImageView(R.id.set_up_user_info_avatar))
    }


    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {
            // 跳过
            R.id.set_up_user_info_later_tv -> {
                if (fromOnboarding) {
                    openActivity(MainActivity::class.java)
                }
                finish()
            }

            //确认提交
            R.id.set_up_user_info_confirm_tv -> {
                val nickEditText = findEditText(R.id.set_up_user_info_nick_et)
                // Trimmed, so a nickname made only of spaces is rejected by the check below.
                val nickname = nickEditText?.text.toString().trim()

                //校验昵称
                if (TextUtils.isEmpty(nickname)) {
                    showToast("请输入您的昵称")
                    return
                }

                //修改相关字段
                if (TextUtils.isEmpty(photoPath)) { //头像是默认的
                    //设置昵称
                    saveUserInfo(nickname, null)
                    return
                }

                //头像有修改
                photoPath?.let {
                    showToast("头像上传中...")
                    // Upload and save run in sequence, and the uploaded file's returned value,
                    // cast to String, becomes the avatar. If the upload fails, only a toast is
                    // shown and nothing is saved, not even the nickname.
                    CameraApi.uploadFile(it, { result ->
                        saveUserInfo(nickname, result as String)
                    }, { msg, code ->
                        showToast("头像上传失败：$msg $code")
                    })
                }
            }

            //选择头像
            R.id.set_up_user_info_avatar -> {
                showAvatarPicker()
            }
        }
    }

    //保存个人用户信息
    private fun saveUserInfo(name: String?, avatar: String?) {
        // From onClick the nickname is never empty, so this guard only stops a call that carries
        // neither field.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(avatar)) {
            showToast("没有修改内容")
            return
        }

        CameraApi.updateUser(name, avatar, {
            // LoginManager is updated only after the server accepts the change, and only for the
            // non-null fields that were sent.
            avatar?.let {
                LoginManager.setUserAvatar(it)
            }

            name?.let {
                LoginManager.setUserName(it)
            }
            showToast("完善个人信息成功")
            if (fromOnboarding) {
                openActivity(MainActivity::class.java)
            }
            finish()
        }, { msg, code -> showToast("完善个人信息失败：$msg $code") })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A second way to set photoPath: request 98 with RESULT_OK reads it from the photoPath
        // extra and shows it at once.
        if (requestCode == 98 && resultCode == Activity.RESULT_OK) {
            photoPath = data?.getStringExtra("photoPath")
            Glide.with(this).load(photoPath).placeholder(R.color.white).into(findImageView(R.id.set_up_user_info_avatar))
        }
    }

    private fun loadAvatarTarget() =
        Glide.with(this).load(photoPath).placeholder(R.color.white).into(findImageView(R.id.set_up_user_info_avatar))

    //显示选择或拍摄图片
    private fun showAvatarPicker() {
        val dialog = BottomSelectDialog(this, listOf("拍照", "从手机相册选择"))
        dialog.setOnItemClickListener { parent, view, position, id ->
            dialog.dismiss()
            // Position 0 opens the camera and position 1 the gallery. Both report back through
            // resultListener, so either choice ends in loadAvatarTarget.
            if (position == 0) {
                ImagePicker.openCamera(this, 1f, 1f, resultListener)
            } else if (position == 1) {
                ImagePicker.openGallery(this, 1f, 1f, resultListener)
            }
        }
        dialog.show()
    }

}
