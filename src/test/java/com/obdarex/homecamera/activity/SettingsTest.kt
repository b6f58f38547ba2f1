package com.obdarex.homecamera.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.widget.ListView
import android.widget.TextView
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.luck.picture.lib.PictureOnlyCameraFragment
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.awaitCall
import com.obdarex.homecamera.click
import com.obdarex.homecamera.findView
import com.obdarex.homecamera.nextStartedIntent
import com.obdarex.homecamera.nextStarted
import com.obdarex.homecamera.smsLogin
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.homecamera.waitFor
import com.obdarex.stubs.BackendStub
import com.tencent.qcloud.tuicore.TUILogin
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The settings tab (SettingFragment on MainActivity), AboutUsActivity and TestDataActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val stub = BackendStub()
    private val app get() = RuntimeEnvironment.getApplication() as CameraApplication
    private val started = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        CameraApi.baseUrl = stub.baseUrl()
        LoginManager.logout()
        app.initAfterPrivacy()
        smsLogin(stub, "13800000001")
    }

    @After
    fun tearDown() {
        started.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        stub.stop()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { started.add(it) }.get()

    private fun nextStarted(): Class<*>? = Class.forName(nextStartedIntent().component!!.className)

    private fun openSettings(): MainActivity {
        val main = open(MainActivity::class.java)
        click(main, R.id.main_tab_setting_ll)
        shadowOf(app).clearNextStartedActivities()
        return main
    }

    private fun confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.common_dialog_right_tv).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun pick(activity: Activity, item: Int) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // PictureSelector drops taps within 0.6 s of boot
        shadowOf(findView(ShadowDialog.getLatestDialog().window!!.decorView, ListView::class.java)).performItemClick(item)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun avatarFromCameraOrGalleryIsUploadedAndSaved() {
        val main = openSettings()
        click(main, R.id.iv_avatar_edit)
        pick(main, 0) // the camera: PictureSelector's camera page, which calls the system camera
        assertNotNull(main.supportFragmentManager.findFragmentByTag(PictureOnlyCameraFragment.TAG))

        click(main, R.id.iv_avatar_edit)
        pick(main, 1)
        assertEquals(PictureSelectorSupporterActivity::class.java, nextStarted())
        val photo = File(app.cacheDir, "avatar.jpg")
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia().apply { path = photo.path; compressPath = photo.path }))
        waitFor { LoginManager.getUserAvatar() == stub.baseUrl() + "/files/1" }
        assertArrayEquals(photo.readBytes(), URL(LoginManager.getUserAvatar()).readBytes())
        // the backend kept it: a new sign-in brings it back
        val avatar = LoginManager.getUserAvatar()
        LoginManager.logout()
        smsLogin(stub, "13800000001")
        assertEquals(avatar, LoginManager.getUserAvatar())
    }

    @Test
    fun rowsOpenNicknameAndAboutAndClearTheCache() {
        val main = openSettings()
        click(main, R.id.setting_nick_edit_iv)
        assertEquals(EditUserNickActivity::class.java, nextStarted())
        click(main, R.id.setting_about_us)
        assertEquals("https://app.example/h5/js/privacy.html", nextStartedIntent().getStringExtra("url"))

        CacheDiskStaticUtils.put("feed", "x".repeat(4096))
        assertTrue(CacheDiskStaticUtils.getCacheSize() > 0)
        click(main, R.id.setting_clear_cache)
        waitFor { CacheDiskStaticUtils.getCacheSize() == 0L }
        assertNull(CacheDiskStaticUtils.getString("feed"))
    }

    @Test
    fun cancelAccountRemovesItAndItsBindingsThenOpensLogin() {
        smsLogin(stub, "13800000002")
        smsLogin(stub, "13800000001")
        stub.bind("13800000001", "13800000002")
        val uid = LoginManager.autoLoginData!!.uid
        val main = openSettings()
        click(main, R.id.setting_logoff)
        confirmDialog()
        assertEquals(LoginPhoneActivity::class.java, nextStarted())
        assertTrue(main.isFinishing)
        assertEquals("", LoginManager.getToken())

        smsLogin(stub, "13800000002")
        awaitCall { CameraApi.getBindDeviceList(it) }
        assertEquals(0, LoginManager.deviceInfoMap.size())
        smsLogin(stub, "13800000001")
        assertNotEquals(uid, LoginManager.autoLoginData!!.uid)
    }

    @Test
    fun logoutClearsTheSessionAndTheNextStartOpensLogin() {
        app.onLoggedIn()
        waitFor { TUILogin.getUserId() != null }
        val main = openSettings()
        click(main, R.id.setting_logout)
        confirmDialog()
        assertEquals(LoginPhoneActivity::class.java, nextStarted())
        assertTrue(main.isFinishing)
        assertNull(TUILogin.getUserId())

        started.forEach { it.pause().stop().destroy() }
        open(SplashActivity::class.java)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(LoginPhoneActivity::class.java, nextStarted())
    }

    @Test
    fun aboutUsShowsTheVersionAndCancelsTheAccount() {
        AboutUsActivity.actionStart(app)
        val about = open(AboutUsActivity::class.java, nextStartedIntent())
        assertEquals("版本 V1.0", about.findViewById<TextView>(R.id.tvVersion).text.toString())
        click(about, R.id.rel2)
        assertEquals("https://api.vendor.example/h5/js/privacy.html", nextStartedIntent().getStringExtra("url"))
        click(about, R.id.rel5)
        confirmDialog()
        assertEquals(LoginPhoneActivity::class.java, nextStarted())
        assertEquals("", LoginManager.getToken())
    }

    @Test
    fun testDataPageClosesItselfAfterOneSecond() {
        val page = open(TestDataActivity::class.java)
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS)
        assertTrue(!page.isFinishing)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertTrue(page.isFinishing)
    }
}
