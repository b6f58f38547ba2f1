/*
 * Provides the shared base for the app's screens. onCreate sets the layout from getLayoutId and
 * then calls the bar styling, view, data and WeChat hooks in a fixed order, so a subclass
 * overrides only the steps it needs. Each activity keeps one loading dialog, made on first use and
 * shown or dismissed through posted calls. Video calls go through the shared TRTCCalling instance
 * only after login has succeeded. A permission grant sends the user to MainActivity unless the top
 * screen is CameraActivity.
 */
package com.obdarex.homecamera.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.obdarex.common.activity.CommonActivity
import com.obdarex.common.util.ActivityStack
import com.obdarex.common.util.Analytics
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.R
import com.obdarex.homecamera.dialog.LoadingDialog
import com.obdarex.homecamera.util.LoginManager
import com.tencent.liteav.trtccalling.model.TRTCCalling

/**
 * 行为：
 *   1. 设置布局
 *   2. 设置状态栏和导航栏的颜色
 */
abstract class BaseActivity : CommonActivity() {
    /**
     * Gives the layout resource that onCreate passes to setContentView before any hook runs.
     */
    abstract fun getLayoutId(): Int

    /**
     * Made on first use by showLoadingDialog and reused for later messages, then set to null in
     * onDestroy.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * The layout is set before applyImmersionBar and initViews run, so subclasses can look up their
     * views in initViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        applyImmersionBar()
        initViews()
        initData()
        initWxApi()
    }

    /** Looks up and binds the views of the layout; runs once, right after it is set. */
    open fun initViews() {}

    /** Loads the screen's data; runs after initViews. */
    open fun initData() {}

    /** Sets up the WeChat SDK on the screen that WeChat answers to; runs after initData. */
    open fun initWxApi() {}

    /**
     * Reads a color resource through the base context, with ContextCompat handling the API-level
     * differences.
     */
    fun resolveColor(@ColorRes colorId: Int): Int =
        ContextCompat.getColor(baseContext, colorId)

    /**
     * 状态栏与导航栏设为白色
     */
    open fun applyImmersionBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .navigationBarDarkIcon(true)
            .init()
    }

    /**
     * 引导至web页
     */
    open fun openWebPage(url: String) {
        // The target page reads the address from the "url" extra. Inside apply, this refers to the
        // Intent, so that same intent is the one started.
        Intent(baseContext, WebActivity::class.java).apply {
            putExtra("url", url)
            startActivity(this)
        }
    }

    open fun loading(message: String? = null) {
        // Hands the dialog work to post instead of showing it right away. The message, null
        // included, goes to setMessage as given.
        post { showLoadingDialog(this, message) }
    }

    open fun hideLoading() {
        post { dismissLoadingDialog(this) }
    }

    override fun onDestroy() {
        super.onDestroy()
        hideLoading() //兜底
        loadingDialog = null
    }

    companion object {
        private fun showLoadingDialog(activity: BaseActivity, message: String?) {
            // Reuses an existing dialog, so repeated loading calls change one dialog's text
            // instead of stacking several dialogs.
            if (activity.loadingDialog == null) activity.loadingDialog = LoadingDialog(activity)
            activity.loadingDialog?.setMessage(message)
            activity.loadingDialog?.show()
        }

        private fun dismissLoadingDialog(activity: BaseActivity) {
            activity.loadingDialog?.dismiss()
        }
    }

    /*发起视频通话*/
    open fun startVideoCall(peerUserId: String?) {
        // Without a successful login the call stops at a toast, before anything is logged or
        // tracked.
        if (!LoginManager.loginSuccess) {
            showToast("视频通话不可用")
            return
        }
        Logger.debugLog("videoCall > $peerUserId")
        if (peerUserId != null) {
            // Analytics counts only calls that go on to TRTCCalling; a null peer gets a toast
            // instead.
            Analytics.trackVoipCall()
            TRTCCalling.sharedInstance(application).call(listOf(peerUserId), TRTCCalling.TYPE_VIDEO_CALL)
        } else {
            showToast("您没选择用户进行视频通话")
        }
    }

    /*权限获取后：当前界面不是 CameraActivity 时回到主界面*/
    override fun onPermissionsGranted() {
        super.onPermissionsGranted()
        // The branch depends on the simple class name of the activity on top of ActivityStack,
        // matched as text.
        val currentTopActivity = ActivityStack.getInstance().currentActivity().javaClass.simpleName
        hide(R.id.permission_float_ll)
        // On CameraActivity the screen stays where it is; any other screen opens MainActivity and
        // finishes itself.
        if (!TextUtils.equals("CameraActivity", currentTopActivity)) {
            openActivity(MainActivity::class.java)
            finish()
        }
    }
}
