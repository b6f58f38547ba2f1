/*
 * Lets the user edit either their own nickname or the current device's remark on one screen,
 * picked by the boolean intent extra "isDeviceUpdate". initViews sets the title and the field for
 * that mode, and onClick on the confirm button trims the input, rejects empty text and routes it
 * to updateNickname or updateRemark. Each of these calls CameraApi and, in its first callback,
 * writes the new value back into LoginManager before finishing, so later reads of LoginManager see
 * the change.
 */
package com.obdarex.homecamera.activity

import android.text.TextUtils
import android.view.View
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.util.LoginManager

/**
 * 修改用户昵称/设备备注页
 */
class EditUserNickActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_user_nick
    }

    /**
     * Set once in initViews and read again in onClick, so both methods act on the same mode.
     */
    private var isDeviceUpdate = false   //默认为修改用户昵称

    override fun initViews() {
        super.initViews()
        if (intent != null) { //是否修改设备备注还是昵称
          // If the extra is missing, the default false keeps the screen in nickname mode.
          isDeviceUpdate = intent.getBooleanExtra("isDeviceUpdate", false)
        }
        setClickListenersById(R.id.back_tv, R.id.conform_tv)
        if (!isDeviceUpdate) {
            findTextView(R.id.title_tv)?.text = "修改昵称"
            findEditText(R.id.edit_user_nick_et)?.apply {
                // The current name is only a hint, so the field starts empty and the user must
                // type a full new name.
                hint = LoginManager.getUserName()
            }
        } else {
            findTextView(R.id.title_tv)?.text = "修改备注"
            findEditText(R.id.edit_user_nick_et)?.apply {
                // Remark mode pre-fills the existing remark, or "" when deviceInfo or remark is
                // null, and shows friendNick as the hint.
                hint = LoginManager.deviceInfo?.friendNick
                setText(LoginManager.deviceInfo?.remark ?: "")
            }
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.back_tv -> finish()
            R.id.conform_tv -> {
                // Trimming makes whitespace-only input such as "   " count as empty, so it is
                // rejected below.
                var inputStr = findEditText(R.id.edit_user_nick_et)?.text.toString().trim()
                if (TextUtils.isEmpty(inputStr)) {
                    if (!isDeviceUpdate){
                        showToast("请输入您的昵称")
                    }else{
                        showToast("请输入备注")
                    }
                    return
                }
               if (!isDeviceUpdate){
                   updateNickname(inputStr,LoginManager.getUserAvatar())
                }else{
                   updateRemark(inputStr)
                }
            }
        }
    }

    private fun updateRemark(inputStr: String) {
        // The first lambda updates the cached remark and closes the screen. The second only shows
        // msg and code, so the screen stays open for a retry.
        CameraApi.editInfoCard(1, inputStr, {
            LoginManager.deviceInfo?.remark = inputStr
            showToast("修改成功")
            finish()
        }, { msg, code ->
            showToast("修改昵称失败：$msg $code")
        })
    }

    /**
     * @param nickname 昵称
     * @param avatar 头像url
     */
    private fun updateNickname(nickname: String, avatar: String?) {
        CameraApi.updateUser(nickname, null, {
            // The new name is cached in LoginManager only after the request reports success.
            LoginManager.setUserName(nickname)
            showToast("修改成功")
            finish()
        }, { msg, code ->
            showToast("修改昵称失败：$msg $code")
        })
    }

}
