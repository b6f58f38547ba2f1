/*
 * Drives the sign-in path end to end on Robolectric against BackendStub. It covers the splash
 * screen choosing between login and main, SMS code login for new and known accounts, and the
 * profile set-up screen with avatar pick and nickname. setUp points CameraApi at this test's stub
 * and logs out, so every test starts without a stored session even though the app's singletons
 * carry over. Activities built through open, or by hand and then added to started, are taken
 * through pause, stop and destroy in tearDown before the stub stops. Tests that need an existing
 * account call signUp first.
 */
package com.obdarex.homecamera.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R
import com.obdarex.homecamera.click
import com.obdarex.homecamera.findView
import com.obdarex.homecamera.nextStartedIntent
import com.obdarex.homecamera.nextStarted
import com.obdarex.homecamera.smsLogin
import com.obdarex.homecamera.waitFor
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.stubs.BackendStub
import com.tencent.liteav.basic.UserModelManager
import com.tencent.qcloud.tuicore.TUILogin
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own BackendStub server,
     * which tearDown stops.
     */
    private val stub = BackendStub()
    /**
     * A getter rather than a stored value, so it always reads the application Robolectric created
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CameraApplication

    /**
     * Controllers of every activity opened in a test, so tearDown can finish their lifecycle and
     * none stays resumed into the next test.
     */
    private val started = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @Before
    fun setUp() {
        // Must run before any activity is built, so every request in the test reaches this test's
        // stub and not the previous one's.
        CameraApi.baseUrl = stub.baseUrl()
        LoginManager.logout() // the app's objects outlive a test as they would outlive a screen
    }

    @After
    fun tearDown() {
        // Runs each recorded activity down to destroy before the server goes away.
        started.forEach { it.pause().stop().destroy() }
        stub.stop()
    }

    /**
     * setup() takes the activity through create, start and resume before its controller is
     * recorded and the activity returned.
     */
    private fun <T : Activity> open(type: Class<T>): T =
        Robolectric.buildActivity(type).setup().also { started.add(it) }.get()

    /** Signs up through the API as a returning user would have, with consent given. */
    private fun signUp(mobile: String) {
        // Runs the start-up that follows consent, then logs in by SMS, so the stub holds the
        // account and LoginManager holds its session.
        app.initAfterPrivacy()
        smsLogin(stub, mobile)
    }

    @Test
    fun startWithoutSessionOpensLoginOnceThoughAPromptPausesTheSplash() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().also { started.add(it) }
        // Pausing and resuming the splash acts like a system prompt covering it; the resume must
        // not start a second login screen.
        splash.pause().resume()
        // Advancing the main looper 300 ms lets the splash's delayed routing run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(LoginPhoneActivity::class.java, nextStarted())
        // After the one LoginPhoneActivity start is taken, none is left queued, which proves the
        // routing ran once.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertTrue(splash.get().isFinishing)
    }

    @Test
    fun splashClosesWhenTheAppIsAlreadyOpen() {
        open(LoginPhoneActivity::class.java)
        // Clears the login screen's own start record, so the check below sees only what the splash
        // started.
        shadowOf(app).clearNextStartedActivities()
        val splash = open(SplashActivity::class.java)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(splash.isFinishing)
        // With another screen already open, the splash only finishes and starts nothing.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun startWithStoredSessionFetchesDevicesAndOpensMain() {
        signUp("13800000002")
        // The last account signed in, 13800000001, is the stored session the splash will find.
        signUp("13800000001")
        // Binding the two accounts gives 13800000001 one device, which the map size check below
        // expects.
        stub.bind("13800000001", "13800000002")
        app.onLoggedIn()
        // A non-empty user id in UserModelManager shows that the login work started by onLoggedIn
        // has finished.
        waitFor { !UserModelManager.getInstance().userModel.userId.isNullOrEmpty() }
        open(SplashActivity::class.java)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java, nextStarted())
        assertEquals(1, LoginManager.deviceInfoMap.size())
    }

    @Test
    fun smsLoginOfNewAccountOpensProfileSetUp() {
        val login = open(LoginPhoneActivity::class.java)
        // The privacy dialog appears only after the main looper has advanced.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy.isShowing)
        privacy.findViewById<View>(R.id.login_privacy_confirm).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(privacy.isShowing)
        // Ticking the consent box is what stores the privacy flag checked on the next line.
        click(login, R.id.login_phone_cb)
        assertTrue(Prefs.getBoolean(CameraApplication.PRIVACY_AGREED_KEY, false))

        // A five-digit number is refused with a toast before any code is requested.
        login.findViewById<EditText>(R.id.login_phone_et).setText("12345")
        click(login, R.id.login_phone_sendsms_btn)
        assertEquals("手机号应为11位数", ShadowToast.getTextOfLatestToast())

        login.findViewById<EditText>(R.id.login_phone_et).setText("13800000003")
        click(login, R.id.login_phone_sendsms_btn)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.login_phone_sms_ll).visibility)
        // Waits until the stub has issued a code for this number, meaning the request reached it.
        waitFor { stub.smsCode("13800000003") != null }
        // One second of looper time lets the countdown label update to its seconds-remaining text.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(login.findViewById<TextView>(R.id.login_phone_resendsms).text.endsWith("秒后可重新获取"))

        val code = stub.smsCode("13800000003")
        val codeField = login.findViewById<EditText>(R.id.login_phone_sms_et)
        // Picks a code sure to differ from the real one: "1111" when the stub issued "0000",
        // otherwise "0000". Setting the text alone submits it, as no button is clicked.
        codeField.setText(if (code == "0000") "1111" else "0000")
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A wrong code leaves no token stored.
        assertEquals("", LoginManager.getToken())

        codeField.setText(code)
        // A correct code for a number the stub has never seen leads to profile set-up, not main.
        assertEquals(SetUpUserInfoActivity::class.java, nextStarted())
        assertNotEquals("", LoginManager.getToken())
        // Waits for both the login flag and the TUILogin user id, so the login work finishes
        // inside this test.
        waitFor { LoginManager.loginSuccess && TUILogin.getUserId() != null }
    }

    @Test
    fun smsLoginOfKnownAccountOpensMain() {
        signUp("13800000004")
        // The account stays on the stub but the local session is gone, so this login is for a
        // known account.
        LoginManager.logout()
        val login = open(LoginPhoneActivity::class.java)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.login_privacy_confirm).performClick()
        click(login, R.id.login_phone_cb)
        login.findViewById<EditText>(R.id.login_phone_et).setText("13800000004")
        click(login, R.id.login_phone_sendsms_btn)
        waitFor { stub.smsCode("13800000004") != null }
        login.findViewById<EditText>(R.id.login_phone_sms_et).setText(stub.smsCode("13800000004"))
        assertEquals(MainActivity::class.java, nextStarted())
    }

    @Test
    fun newUserSavesNicknameAndPickedAvatarThenOpensMain() {
        signUp("13800000005")
        val setUp = open(SetUpUserInfoActivity::class.java)
        click(setUp, R.id.set_up_user_info_avatar)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // PictureSelector drops taps within 0.6 s of boot
        // Item 1 in the chooser list is the gallery; PictureSelectorSupporterActivity is the
        // screen it starts.
        shadowOf(findView(ShadowDialog.getLatestDialog().window!!.decorView, ListView::class.java)).performItemClick(1)
        ShadowLooper.idleMainLooper()

        assertEquals(PictureSelectorSupporterActivity::class.java, nextStarted())
        // PictureSelector's gallery returns a 200x100 photo; ImagePicker's engine cuts it to 1:1
        val photo = File(app.cacheDir, "photo.jpg")
        photo.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val config = SelectorProviders.getInstance().selectorConfig
        var cut: String? = null
        // Calls the configured compress engine directly on the file; its callback hands back the
        // path of the cut image.
        config.compressFileEngine.onStartCompress(app, arrayListOf(Uri.fromFile(photo))) { _, path -> cut = path }
        // Cutting the 200x100 photo to 1:1 keeps the shorter side, giving 100 by 100.
        assertEquals(100, BitmapFactory.decodeFile(cut).width)
        assertEquals(100, BitmapFactory.decodeFile(cut).height)
        // Delivers the pick as the selector would, with compressPath set to the cut image the
        // screen will upload.
        config.onResultCallListener.onResult(arrayListOf(LocalMedia().apply { path = photo.path; compressPath = cut }))

        setUp.findViewById<EditText>(R.id.set_up_user_info_nick_et).setText("奶奶")
        click(setUp, R.id.set_up_user_info_confirm_tv)
        assertEquals(MainActivity::class.java, nextStarted())
        assertEquals("奶奶", LoginManager.getUserName())
        // The saved avatar is a URL under the stub's /files/ path, so the upload went through the
        // backend.
        assertTrue(LoginManager.getUserAvatar()!!.startsWith(stub.baseUrl() + "/files/"))
    }

    @Test
    fun newUserCanSkipProfileSetUp() {
        signUp("13800000006")
        val setUp = open(SetUpUserInfoActivity::class.java)
        // The later button opens main without saving a profile and closes set-up.
        click(setUp, R.id.set_up_user_info_later_tv)
        assertEquals(MainActivity::class.java, nextStarted())
        assertTrue(setUp.isFinishing)
    }
}
