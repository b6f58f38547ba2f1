/*
 * Sets up the process in two stages. onCreate always runs: it publishes this instance to
 * AppContext and keeps ActivityStack in step with created and destroyed activities. Third-party
 * SDKs start only through initSdk, reached directly or through initAfterPrivacy, and it is guarded
 * by the stored consent flag and by OpenInstall's own initialized state. IM login uses credentials
 * stored in Prefs at startup, or, after a fresh login, a signature fetched by onLoggedIn.
 */
package com.obdarex.homecamera.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.blankj.utilcode.util.Utils
import com.fm.openinstall.OpenInstall
import com.obdarex.common.net.ResponseCallback
import com.obdarex.common.util.ActivityStack
import com.obdarex.common.util.AppContext
import com.obdarex.common.util.Logger
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.bean.ImSign
import com.obdarex.homecamera.tpnspush.TpnsPushManager
import com.obdarex.homecamera.util.LoginManager
import ly.count.android.sdk.Countly
import ly.count.android.sdk.CountlyConfig

/**
 * Keeps the application for the common code, tracks the activity stack, and starts the SDKs once
 * the user has agreed to the privacy policy.
 */
class CameraApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, so common code that reads AppContext.application during later
        // setup finds it.
        AppContext.application = this
        Utils.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Logger.logLifecycle(activity)
                // Activities are pushed on creation and popped on destruction, so the stack
                // follows each activity from creation to destruction.
                ActivityStack.getInstance().pushActivity(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                ActivityStack.getInstance().popActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /**
     * Doubles as the marker that initSdk has already run, since OpenInstall.init is its first SDK
     * call.
     */
    fun isInitialized(): Boolean = OpenInstall.isInitialized()

    /**
     * Does nothing until the privacy policy is agreed, and only once after that. A stored IM
     * identity is logged in again.
     */
    fun initSdk() {
        if (!Prefs.getBoolean(PRIVACY_AGREED_KEY, false) || isInitialized()) {
            return
        }
        OpenInstall.init(this)
        Countly.sharedInstance().init(CountlyConfig(this, COUNTLY_APP_KEY, CameraApi.baseUrl))
        TpnsPushManager.getInstance().registerPush()
        val imUserId = Prefs.getString("imUserId")
        val imSign = Prefs.getString("imSign")
        // Both stored values must be non-empty; with either one missing, no IM login is attempted
        // here.
        if (imUserId.isNotEmpty() && imSign.isNotEmpty()) {
            LoginManager.loginTrtc(imUserId, imSign)
            // The flag is set right after loginTrtc returns, without waiting for any reply from
            // it.
            LoginManager.loginSuccess = true
        }
    }

    /**
     * Keeps the consent, so later launches start the SDKs from the splash screen.
     */
    fun initAfterPrivacy() {
        // Written before initSdk so that its consent check passes on this call.
        Prefs.putBoolean(PRIVACY_AGREED_KEY, true)
        initSdk()
    }

    /**
     * Logs the new session in to IM with the signature the server issues for it.
     */
    fun onLoggedIn() {
        CameraApi.getImSign(object : ResponseCallback() {
            override fun onSuccess(obj: Any?) {
                val imSign = obj as ImSign
                LoginManager.loginTrtc(imSign.imUserId.toString(), imSign.sign)
                LoginManager.loginSuccess = true
            }

            // Only logged: IM stays logged out and nothing here retries.
            override fun onError(message: String?, code: Int) {
                Logger.error("getImSign failed: $code $message")
            }
        })
    }

    companion object {
        const val PRIVACY_AGREED_KEY = "privacy_agreed"
        private const val COUNTLY_APP_KEY = "homecamera"
    }
}
