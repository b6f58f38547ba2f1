/*
 * Entry screen that decides where the user goes after launch. When it resumes as the only tracked
 * activity, it schedules checkLoginAndNavigate 300 ms later through the base class handler; onStop
 * cancels that pending check and re-arms it. The check opens MainActivity once a bound-device
 * request finishes, whether it succeeds or fails, when a mobile is stored and a user id exists.
 * Otherwise it opens LoginPhoneActivity, or MainActivity in debug mode. OpenInstall wake-up data
 * from the launching or new intent is read only after CameraApplication reports it is initialized,
 * and WakeUpHandler stores non-blank bind data in shared preferences.
 */
package com.obdarex.homecamera.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.StringUtils
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppWakeUpAdapter
import com.fm.openinstall.model.AppData
import com.gyf.immersionbar.ImmersionBar
import com.obdarex.common.net.ResponseCallback
import com.obdarex.common.util.ActivityStack
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.util.InstallWakeUpHelper
import com.obdarex.homecamera.util.LoginManager
import com.tencent.liteav.basic.UserModelManager

/**
 * 闪屏页,进入应用入口页
 */

class SplashActivity : BaseActivity(){

    private var userModelManager: UserModelManager? = null
    private var wakeUpAdapter: AppWakeUpAdapter = WakeUpHandler()
    /**
     * Cleared once the login check is scheduled and set again in onStop, so onResume schedules the
     * login check at most once per visible period.
     */
    private var shouldShowSplash: Boolean = true
    /**
     * Held as a single instance so onStop can remove exactly the callback that onResume posted.
     */
    private val loginCheck = Runnable { checkLoginAndNavigate() }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun applyImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.color_c80000)
            .navigationBarColor(R.color.color_930000)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userModelManager = UserModelManager.getInstance()
        //app初始化完成后，参数初始化调用才会执行
        if ((application as CameraApplication).isInitialized()) {
            OpenInstall.getWakeUp(intent, wakeUpAdapter)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.debug("onNewIntent: intent -> ${intent.data}")
        // setIntent makes later intent reads see the new intent rather than the one that first
        // created the activity.
        setIntent(intent)
        userModelManager = UserModelManager.getInstance()

        //app初始化完成后，参数初始化调用才会执行
        if ((application as CameraApplication).isInitialized()) {
            OpenInstall.getWakeUp(intent, wakeUpAdapter)
        }
    }

    override fun onPermissionsDenied(permissions: Array<String>, grantResults: IntArray) {
        super.onPermissionsDenied(permissions, grantResults)
    }

    private fun checkLoginAndNavigate() {
        if (LoginManager.hasMobile()) {
            val userId: String? = userModelManager?.userModel?.userId
            if (!TextUtils.isEmpty(userId)) {
                // Both outcomes open MainActivity, so the request only delays navigation until it
                // finishes.
                CameraApi.getBindDeviceList(object : ResponseCallback() {
                    override fun onSuccess(data: Any?) {
                        openMainActivity()
                    }

                    override fun onError(message: String?, code: Int) {
                        openMainActivity()
                    }
                })
                // Returning here skips the login/debug branch below, so only one screen is opened.
                return
            }
        }
        if (!LoginManager.isDebugMode()) {
            openActivity(LoginPhoneActivity::class.java)
            finish()
        } else {
            openMainActivity()
        }
    }

    override fun onResume() {
        super.onResume()
        // When ActivityStack holds more than one activity, the splash closes without scheduling
        // navigation.
        if (ActivityStack.getInstance().size() > 1) {
            finish();
        } else {
            if (shouldShowSplash) {
                shouldShowSplash = false
                // Example: resumed at time t, the check runs at t+300 ms unless onStop removes it
                // first.
                postDelayed(loginCheck, 300)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        Logger.logCallerLocation();
        // Removing the pending check stops a stopped splash from navigating, and resetting the
        // flag lets the next onResume schedule it again.
        getHandler().removeCallbacks(loginCheck)
        shouldShowSplash = true;
    }

    override fun initData() {
        (application as CameraApplication).initSdk();

        // The SDK setup in CameraApplication runs before the base class initData.
        super.initData()
    }

    /**
     * Finishing right after opening removes the splash from the back stack, so Back from
     * MainActivity does not return to it.
     */
    private fun openMainActivity() {
        openActivity(MainActivity::class.java)
        finish()
    }

    /**
     * Passed to OpenInstall.getWakeUp in onCreate and onNewIntent; each wake-up overwrites the
     * previously stored value under the same key.
     */
    internal class WakeUpHandler : AppWakeUpAdapter() {
        override fun onWakeUp(appData: AppData) {
            Log.d("OpenInstall", "getWakeUp : wakeupData = $appData")
            //获取渠道数据
            val channelCode: String = appData.channel;
            //获取绑定数据
            val bindData: String = appData.data;
            // bindData is stored under wakeUpCacheKey only when it is not blank.
            if (!StringUtils.isSpace(bindData)) {
                SPStaticUtils.put(InstallWakeUpHelper.wakeUpCacheKey,bindData);
            }

        }
    }
    
    
    
}
