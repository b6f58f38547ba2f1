/*
 * Holds the signed-in user's session state in memory and mirrors it into Prefs, so the getters can
 * fall back to stored values after a restart. saveLoginInfo records the credentials and profile
 * from a login response. loginTrtc then stores the IM user id and signature, fills the shared
 * UserModel, initialises TUILogin and logs in. On success, LoginCallback fetches the profile
 * through queryUserInfo and binds push to the logged-in user id. logout clears memory, the stored
 * keys, the device list and the calling readiness flag, then logs out of TUILogin.
 */
package com.obdarex.homecamera.util

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.SparseArray
import com.obdarex.common.util.AppContext
import com.obdarex.common.util.Logger
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.activity.LoginPhoneActivity
import com.obdarex.homecamera.bean.DataAutoLogin
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.tpnspush.TpnsPushManager
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.liteav.basic.UserModel
import com.tencent.liteav.basic.UserModelManager
import com.tencent.liteav.trtccalling.TUICallingImpl
import com.tencent.qcloud.tuicore.TUILogin

object LoginManager {
    // Tencent IM SDKAppID
    private const val APP_ID = 0

    /**
     * Set by loginTrtc and set to null by logout.
     */
    var userId: String? = ""
        private set

    var loginSuccess: Boolean = false
    var trtcReady: Boolean = false
    var imReady: Boolean = false

    /**
     * In-memory copies. An empty value makes the matching getter fall back to Prefs.
     */
    private var mobile: String = ""
    private var token: String = ""
    private var imToken: String = ""

    private var userName: String? = ""
    private var userAvatar: String? = ""

    // 信息实体
    var autoLoginData: DataAutoLogin? = null
        private set

    // 在线终端列表
    var deviceInfoMap = SparseArray<DeviceInfo>()
        private set

    // 当前使用终端实体
    var deviceInfo: DeviceInfo? = null

    /**
     * Returns the same SparseArray object as deviceInfoMap, not a copy.
     */
    val deviceInfos get() = deviceInfoMap

    private var userSig: String? = ""


    // 是否有手机
    fun hasMobile(): Boolean {
        // True when either the in-memory mobile or the stored "last_login_mobile" value is
        // non-empty.
        return !getMobile().isNullOrEmpty()
    }

    // 获取手机
    fun getMobile(): String? {
        // The in-memory value wins, so after saveLoginInfo no Prefs read is needed. getToken and
        // getImToken follow the same pattern.
        return if (mobile.isNotEmpty()) mobile else Prefs.getString("last_login_mobile")
    }

    // 获取进入主界面标识
    fun getToken(): String? {
        return if (token.isNotEmpty()) token else Prefs.getString("token")
    }

    fun getImToken(): String? {
        return if (imToken.isNotEmpty()) imToken else Prefs.getString("imToken")
    }

    fun isDebugMode(): Boolean {
        return false
    }

    /**
     * 登录逻辑类型
     */
    fun getLoginType(): Int {
        return 1
    }

    /**
     * Must run before the token getters and the Prefs write below, because those read back the
     * fields set here.
     */
    fun saveLoginInfo(mobile: String, bean: DataAutoLogin) {
        this.mobile = mobile
        this.token = bean.token
        this.imToken = bean.imToken

        // Masks the number as the default name. The regex replaces each word character that has at
        // least three word characters before it and four after it. For example, "13812345678" has
        // 11 characters, so indices 3 to 6 are replaced, giving "138****5678".
        setUserName(
            userName = mobile.replace(
                """(?<=[\w]{3})\w(?=[\w]{4})""".toRegex(),
                "*"
            )
        )

        // 通过 info 返回数据，直接设置默认用户名称
        try {
            this.setUserName(userName = bean.info.name)
            this.setUserAvatar(avatar = bean.info.avatar)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        autoLoginData = bean

        // Stores the values through getToken and getImToken. If the response carried an empty
        // token, the previously stored token is written back unchanged.
        Prefs.putAllStrings(
            mapOf(
                "last_login_mobile" to mobile,
                "token" to getToken(),
                "imToken" to getImToken()
            )
        )
        Prefs.putLong("last_login_time", System.currentTimeMillis())
        Prefs.putBoolean("skipLogin", true)
    }

    /**
     * Stores the id and signature in Prefs so that logout can remove them. It also fills the
     * shared UserModel before login, because LoginCallback and queryUserInfo read that model
     * afterwards.
     */
    fun loginTrtc(userId: String, imSign: String) {
        Logger.debug("loginTRTC userId=$userId")
        // The return value is discarded. The call only makes the calling instance exist before
        // login.
        TUICallingImpl.sharedInstance(AppContext.application)
        Prefs.putString("imUserId", userId)
        Prefs.putString("imSign", imSign)
        this.userId = userId
        userSig = imSign
        val userModelManager: UserModelManager = UserModelManager.getInstance()
        val userModel: UserModel = userModelManager.getUserModel()
        userModel.phone = userId
        userModel.userId = userId
        userModel.userSig = imSign
        userModelManager.userModel = userModel
        val config = V2TIMSDKConfig()
        config.logLevel = if (Logger.isDebugEnabled()) 3 else 0
        // 初始化 SDK 并登录
        var context: Context? = AppContext.application
        // Without an application context the credentials are still stored, but no TUILogin init or
        // login happens.
        if (context != null) {
            TUILogin.init(context, APP_ID, null, TuiListener())
            TUILogin.login(
                userModel.userId,
                userModel.userSig,
                LoginCallback(
                    userModel
                )
            )
        }
    }

    // 登录回调
    class LoginCallback(private val userModel: UserModel) : V2TIMCallback {
        /**
         * Only logs the failure. Nothing retries, and no flag changes.
         */
        override fun onError(code: Int, msg: String) {
            Logger.logError(
                "HomeCamTUI",
                "181 TIM onError login fail code: $code msg:$msg ${userModel.userId}"
            )
        }

        /**
         * Fetches the profile first, then binds push to the now logged-in user.
         */
        override fun onSuccess() {
            Logger.logDebug("HomeCamTUI", "185 TIM onSuccess login onSuccess")
            queryUserInfo()
            bindPush()
        }
    }

    /**
     * Uses TUILogin.getUserId() as the push account, so it must only run after login succeeds.
     */
    private fun bindPush() {
        // 绑定TPNS
        TpnsPushManager.getInstance().registerPush()
        // 设置账号
        TpnsPushManager.getInstance().setAccount(TUILogin.getUserId())
    }

    /**
     * Requests a single user: the userId that loginTrtc put into the shared UserModel.
     */
    private fun queryUserInfo() {
        val userModelManager = UserModelManager.getInstance()
        val userModel = userModelManager.getUserModel()
        val userIdList: MutableList<String> = ArrayList()
        userIdList.add(userModel.userId)
        Logger.debug("setUserInfo: userIdList = $userIdList")
        V2TIMManager.getInstance().getUsersInfo(userIdList,
            UserInfoCallback(userModel, userModelManager))
    }

    /**
     * Only logs being kicked offline and an expired signature. No session state is changed.
     */
    class TuiListener : V2TIMSDKListener() {
        override fun onKickedOffline() {
            Logger.logDebug("HomeCamTUI", "onKickedOffline")
        }

        override fun onUserSigExpired() {
            Logger.logDebug("HomeCamTUI", "onUserSigExpired")
        }
    }

    // 登出处理
    fun logout() {
        mobile = ""
        setUserName("")
        setUserAvatar("")
        token = ""
        imToken = ""
        // These become null rather than empty, unlike the string fields above.
        userId = null
        userSig = null
        loginSuccess = false
        // 清除本地登录配置
        Prefs.removeKeys(
            "last_login_mobile",
            "last_login_time",
            "last_login_user_name",
            "last_login_user_avatar",
            "token",
            "imToken",
            "imUserId",
            "imSign",
            "v10_device_checked",
            "last_call_userId",
        )

        // 列表终端
        deviceInfoMap.clear()
        // Trtc未登录，未准备
        trtcReady = false

        // Trtc登出
        TUILogin.logout(null)
    }


    /**
     * Fallback order is the in-memory name, then the stored name, then the stored mobile number in
     * full, not masked. Whichever is found is cached in the field.
     */
    fun getUserName(): String? {
        if (!TextUtils.isEmpty(userName)) {
            return userName
        }
        userName = Prefs.getString("last_login_user_name")
        if (TextUtils.isEmpty(userName)) {
            userName = Prefs.getString("last_login_mobile")
        }
        return userName
    }

    /**
     * Writes both memory and Prefs, so later launches see the same name.
     */
    fun setUserName(userName: String) {
        this.userName = userName
        Prefs.putString("last_login_user_name", userName)
    }

    /**
     * Has no further fallback. While the stored value is empty, every call reads Prefs again.
     */
    fun getUserAvatar(): String? {
        if (!TextUtils.isEmpty(userAvatar)) {
            return userAvatar
        }
        userAvatar = Prefs.getString("last_login_user_avatar")
        return userAvatar
    }

    fun setUserAvatar(avatar: String) {
        userAvatar = avatar
        Prefs.putString("last_login_user_avatar", avatar)
    }

    /**
     * Applies the profile returned by getUsersInfo to the shared UserModel.
     */
    class UserInfoCallback(
        private val userModel: UserModel,
        private val manager: UserModelManager
    ) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
        override fun onSuccess(resultList: List<V2TIMUserFullInfo>) {
            applyUserInfo(resultList)
        }

        override fun onError(code: Int, msg: String) {
            Logger.error("get group info list fail, code:$code msg: $msg")
        }

        /**
         * Uses only the first entry and ignores an empty list. If either the nickname or the
         * avatar is empty, it opens LoginPhoneActivity instead of updating the model. Otherwise it
         * copies both into the model and assigns the model back to the manager.
         */
        fun applyUserInfo(resultList: List<V2TIMUserFullInfo>) {
            if (resultList.isEmpty()) {
                return
            }
            val userFullInfo = resultList[0]
            val userName = userFullInfo.nickName
            val userAvatar = userFullInfo.faceUrl
            Logger.debug("onSuccess: userName = $userName , userAvatar = $userAvatar")
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userAvatar)) {
                val context: Context? = AppContext.application
                if (context != null) {
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context, not from an Activity.
                    context.startActivity(
                        Intent(context, LoginPhoneActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            } else {
                userModel.userAvatar = userAvatar
                userModel.userName = userName
                manager.userModel = userModel
            }
        }

    }
}
