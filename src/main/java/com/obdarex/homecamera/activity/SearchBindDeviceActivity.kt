/*
 * Looks up a device owner by a six-character code and shows the user it finds. It then either
 * binds that user or, if they are already bound, opens the behaviors tab for their device. The
 * search result lives in userInfo: resetSearch clears it before each query, and the bind button
 * reads it. "Already bound" is decided by scanning LoginManager.deviceInfoMap for a DeviceInfo
 * whose friendId equals the user's uid, both when labelling the button and when handling the tap.
 * After a successful addContacts, the bound list is fetched again and the same scan picks the
 * device to switch to before the activity finishes.
 */
package com.obdarex.homecamera.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.obdarex.common.net.ResponseCallback
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.bean.CameraAddContactsParam
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.bean.UserInfo
import com.obdarex.homecamera.util.LoginManager
import com.tencent.liteav.ActionTypeEvent
import org.greenrobot.eventbus.EventBus

class SearchBindDeviceActivity : BaseActivity() {

    /**
     * Set only in the success callback of searchDevice and cleared by resetSearch. While it is
     * null, both bind paths return without doing anything.
     */
    var userInfo: UserInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_search_bind_device
    }

    override fun applyImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.commonColor)
            .navigationBarColor(R.color.commonColor).navigationBarDarkIcon(true).statusBarDarkFont(true).init()
    }

    override fun initViews() {
        super.initViews()

        setClickListenersById(
            R.id.search_bind_device_back_tv, R.id.search_bind_device_search_tv,
            R.id.search_et_clear_iv, R.id.search_bind_device_bind_tv
        )
        // 自动弹出键盘
        postDelayed({
            val editText = findEditText(R.id.search_bind_device_et)
            editText?.let { focusAndShowKeyboard(it) }
        }, 300)

        val editText = findEditText(R.id.search_bind_device_et)
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                val clearView = findViewCached(R.id.search_et_clear_iv)
                clearView?.visibility = if (editable.toString().isEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.search_bind_device_back_tv -> {
                finish()
            }

            // 搜索
            R.id.search_bind_device_search_tv -> {
                val editText = findViewCached(R.id.search_bind_device_et) as EditText
                val key = editText.text.toString().trim()
                // Length is checked after trimming. For example, " 123456 " is searched as 123456,
                // while "12345" or "1234567" only shows the toast.
                if (TextUtils.isEmpty(key) || key.length != 6) { //不合法
                    showToast("请输入正确的6位设备号")
                } else {
                    searchDevice(key)
                }
            }

            R.id.search_et_clear_iv -> {
                val editText = findEditText(R.id.search_bind_device_et)
                editText?.text?.clear()
            }

            // 绑定
            R.id.search_bind_device_bind_tv -> {
                // 点击绑定按钮
                // 查看当前设备列表是否存在本设备
                // 如果存在则直接进入动态页
                val userInfo = userInfo ?: return
                // Because run is inline, the return inside the loop leaves onClick itself, so
                // bindDevice is skipped when the user is already bound.
                run {
                    val deviceInfoMap = LoginManager.deviceInfoMap
                    val size = deviceInfoMap.size()
                    for (i in 0 until size) {
                        val deviceInfo = deviceInfoMap.valueAt(i)
                        // A user counts as bound when some device's friendId equals the searched
                        // user's uid. The first match wins.
                        if (deviceInfo.friendId == userInfo.uid) { //已经存在
                            //直接进入动态页
                            jumpBehaviorsTab(deviceInfo)
                            return
                        }
                    }
                }
                // 不存在则绑定设备
                bindDevice()
            }
        }
    }

    private fun searchDevice(key: String) {
        // 重置
        resetSearch()
        // userInfo is stored in the callback, while the UI update goes through post.
        CameraApi.queryUserByCode(key, { result ->
            userInfo = result as UserInfo
            post {
                showUserResult(result)
            }
        }, { _, _ ->
            showToast("没有搜索到设备")
        })
    }

    private fun resetSearch() {
        // Clearing first means a bind tap during a pending query does nothing, and a failed query
        // leaves no stale user behind.
        userInfo = null
        hide(R.id.search_bind_device_result_ll)
    }

    private fun showUserResult(user: UserInfo) {
        show(R.id.search_bind_device_result_ll)
        // 头像
        val avatarView = findImageView(R.id.search_bind_device_avatar_iv)
        avatarView?.let {
            Glide.with(it.context).load(user.avatar).placeholder(R.color.color_photo_placeholder).into(it)
        }

        findTextView(R.id.search_bind_device_nick_tv)?.let {
            it.text = user.name.toString()
        }

        // id
        val idView = findTextView(R.id.search_bind_device_id_iv)
        idView?.let {
            it.text = user.userCode.toString()
        }

        // 绑定
        val bindView = findTextView(R.id.search_bind_device_bind_tv)
        bindView?.let {
            // The label reflects deviceInfoMap at display time and is not refreshed afterwards.
            it.text = getBindButtonText(user)
        }
    }

    /**
     * Uses the same friendId == uid scan as the bind tap. It returns the bound label on the first
     * match; an empty map gives the bind label.
     */
    private fun getBindButtonText(user: UserInfo): String {
        val deviceInfoMap = LoginManager.deviceInfoMap
        val size = deviceInfoMap.size()
        for (i in 0 until size) {
            val deviceInfo = deviceInfoMap.valueAt(i)
            if (deviceInfo.friendId == user.uid) { // 已经存在
                return "已绑定 查看动态"
            }
        }
        return "立即绑定"
    }

    private fun bindDevice() {
        val currentUser = userInfo ?: return

        // 绑定设备
        CameraApi.addContacts(
            CameraAddContactsParam(
                currentUser.uid, LoginManager.getUserName(),
                LoginManager.getUserAvatar(), LoginManager.getMobile() ?: ""
            ), { result ->
                showToast(result.toString())

                // Runs only after addContacts succeeds, then scans deviceInfoMap again so the
                // newly bound device can be made current.
                CameraApi.getBindDeviceList(object : ResponseCallback() {
                    override fun onSuccess(data: Any?) {
                        // The field is read again at callback time. If a later search cleared it,
                        // no tab switch happens, but the activity still finishes.
                        val uInfo = userInfo

                        if (uInfo != null) {
                            val deviceInfoMap = LoginManager.deviceInfoMap

                            val size = deviceInfoMap.size()
                            for (i in 0 until size) {
                                val deviceInfo = deviceInfoMap.valueAt(i)
                                if (deviceInfo.friendId == uInfo.uid) {
                                    //跳转到动态页，并设置当前设备
                                    jumpBehaviorsTab(deviceInfo)
                                    break
                                }
                            }
                        }

                        // Reached whether or not a matching device was found.
                        finish()
                    }

                    // A failed list fetch leaves the activity open and the current device
                    // unchanged. A null message shows no toast.
                    override fun onError(message: String?, code: Int) {
                        message?.let {
                            showToast(message)
                        }
                    }
                })
            }, { msg: String, code: Int ->
                showToast("相机添加v10设备失败：" + msg + " " + code)
            }
        )
    }

    private fun jumpBehaviorsTab(deviceInfo: DeviceInfo) {
        // The device id is saved under last_show_device_sn and set as LoginManager's current
        // device before the event is posted. Listeners handling it therefore already see the new
        // device.
        Prefs.putString("last_show_device_sn", deviceInfo.deviceId)
        LoginManager.deviceInfo = deviceInfo

        // 通知切换到动态页
        // Listeners of this event switch to the behaviors tab.
        EventBus.getDefault().post(ActionTypeEvent(ActionTypeEvent.ActionType.TYPE_CHANGE_BEHAVIORS))
        finish()
    }
}
