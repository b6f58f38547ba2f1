/*
 * Checks the screens hosted by MainActivity. It covers the device tab shown first, the device list
 * filled from BackendStub after binding, the settings tab showing the stored name and avatar, and
 * a tab's loading dialog closing with its activity. setUp points CameraApi at the stub and runs
 * the post-consent start-up, so the SDKs start as they do after consent. openMain builds the
 * activity and drains the main looper, so fragment transactions and posted work finish before any
 * assertion.
 */
package com.obdarex.homecamera.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obdarex.homecamera.R
import com.obdarex.homecamera.awaitCall
import com.obdarex.homecamera.smsLogin
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.fragment.DynamicFragment
import com.obdarex.homecamera.fragment.SettingFragment
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@Config(application = CameraApplication::class)
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * A new stub for each test, since JUnit builds a new instance per test.
     */
    private val stub = BackendStub()

    @Before
    fun setUp() {
        CameraApi.baseUrl = stub.baseUrl()
        // the privacy policy is agreed, so the SDKs (Countly among them) start as on a phone
        (RuntimeEnvironment.getApplication() as CameraApplication).initAfterPrivacy()
    }

    @After
    fun tearDown() = stub.stop()

    private fun openMain(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Draining the looper after setup lets the tab fragments attach before the caller looks
        // them up by tag.
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun mainOpensOnTheDeviceTabWithItsTabBar() {
        val main = openMain()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.main_tab_dynamic_ll).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.main_tab_setting_ll).visibility)
        assertTrue(main.supportFragmentManager.findFragmentByTag("tab_dynamic") is DynamicFragment)
        // The current tab is reported by the same tag the fragment was added under.
        assertEquals("tab_dynamic", main.getCurrentTab())
    }

    @Test
    fun deviceTabListsTheBoundDevicesFromTheBackend() {
        smsLogin(stub, "13800000002")
        // The last login, 13800000001, is the session MainActivity uses.
        smsLogin(stub, "13800000001")
        stub.bind("13800000001", "13800000002")
        // Fetches the bound devices before main opens, so LoginManager.deviceInfoMap already holds
        // the one entry the list shows.
        awaitCall { CameraApi.getBindDeviceList(it) }
        val list = openMain().findViewById<RecyclerView>(R.id.dynamic_rv)
        // Measuring and laying out the RecyclerView at 1080x1920 creates its row views;
        // getChildAt(0) below depends on it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals(1, list.adapter!!.itemCount)
        val name = list.getChildAt(0).findViewById<TextView>(R.id.dynamic_device_name_tv).text.toString()
        // The row shows fetchNick of the only map entry.
        assertEquals(LoginManager.deviceInfoMap.valueAt(0).fetchNick(), name)
    }

    @Test
    fun settingTabShowsTheUsersNameAndAvatar() {
        LoginManager.setUserName("小明")
        LoginManager.setUserAvatar("http://127.0.0.1:1/avatar.png")
        val main = openMain()
        // Clicking the settings tab adds the fragment tagged "tab_setting", which idleMainLooper
        // then attaches.
        main.findViewById<View>(R.id.main_tab_setting_ll).performClick()
        ShadowLooper.idleMainLooper()
        val setting = main.supportFragmentManager.findFragmentByTag("tab_setting") as SettingFragment
        assertEquals("小明", setting.requireView().findViewById<TextView>(R.id.tv_user_name).text.toString())
        // The check needs only some drawable set on the avatar view, not the image at that URL.
        assertNotNull(setting.requireView().findViewById<ImageView>(R.id.iv_avatar).drawable)
    }

    @Test
    fun aTabsLoadingDialogIsDismissedWhenItsScreenIsDestroyed() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        (screen.get().supportFragmentManager.findFragmentByTag("tab_dynamic") as DynamicFragment).showLoading("")
        ShadowLooper.idleMainLooper()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        screen.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
        // Destroying the activity must close the dialog its fragment opened.
        assertFalse(loading.isShowing)
    }
}
