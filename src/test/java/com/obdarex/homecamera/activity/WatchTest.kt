/*
 * Drives MainActivity through binding a watch that WristbandManager.simulate provides. setUp signs
 * in two accounts, binds them and registers the watch under the wearer's account, then selects
 * that device and grants location permission. Each test sets which MAC the simulated watch answers
 * to and which records it holds, then posts a WatchEvent and accepts the bind dialog. It then
 * checks the uploads recorded by `stub` and what Prefs saved. The teardown removes the simulated
 * watch and the two Prefs keys so the next test starts with nothing bound or cached.
 */
package com.obdarex.homecamera.activity

import android.Manifest
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.htsmart.wristband2.WristbandManager
import com.htsmart.wristband2.WristbandManager.Record
import com.htsmart.wristband2.bean.data.TotalData
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.AppTest
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.awaitCall
import com.obdarex.homecamera.bean.BindWatchInfo
import com.obdarex.homecamera.bean.WatchEvent
import com.obdarex.homecamera.smsLogin
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.homecamera.waitFor
import com.obdarex.watch.WatchManager
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Job 22: a watch's MAC posted to MainActivity binds, connects, syncs and uploads it; the next start reconnects it. */
@RunWith(RobolectricTestRunner::class)
class WatchTest : AppTest() {
    /**
     * The MAC registered in setUp and posted by default; the last test simulates a different MAC,
     * so this one is never found there.
     */
    private val mac = "C4:7C:8D:6A:11:02"

    @Before
    fun setUp() {
        smsLogin(stub, "13800000002") // the grandmother, who wears the watch
        smsLogin(stub, "13800000001")
        stub.bind("13800000001", "13800000002")
        stub.addWatch(mac, "13800000002")
        app.onLoggedIn()
        // onLoggedIn finishes asynchronously, so the device list is fetched only once a user id
        // exists.
        waitFor { LoginManager.userId != null }
        awaitCall { CameraApi.getBindDeviceList(it) }
        LoginManager.deviceInfo = LoginManager.deviceInfoMap.valueAt(0) // picked on the device tab
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun putTheWatchAway() {
        // Nulls for MAC, name and records leave no simulated watch for a later test to find.
        WristbandManager.simulate(null, null, null)
        Prefs.removeKeys(WatchManager.getSaveKey(), "watchTotalData") // they outlive the test
    }

    /** Posts the MAC as the code's subscriber takes it and accepts the bind dialog that follows. */
    private fun postMacAndAccept(mac: String = this.mac) {
        EventBus.getDefault().post(WatchEvent(mac))
        // The bind dialog appears only after the posted event is handled, so the test polls for it
        // before reading its views.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // Checking the title makes sure the clicked button belongs to the bind dialog and not to
        // some other latest dialog.
        assertEquals("绑定设备", dialog.findViewById<TextView>(R.id.common_dialog_title_tv).text.toString())
        dialog.findViewById<TextView>(R.id.common_dialog_right_tv).performClick()
    }

    @Test
    fun watchIsBoundSyncedAndUploadedThenReconnectedAtTheNextStart() {
        // One timestamp serves all five records; the later record is 60,000 ms on, so it is a new
        // reading.
        val now = System.currentTimeMillis()
        // Five records of five types, so the first sync must leave exactly five uploads; sleep
        // carries three values and blood pressure two.
        WristbandManager.simulate(mac, "W2", listOf(Record(WristbandManager.TYPE_STEP, now, 3200),
            Record(WristbandManager.TYPE_HEART_RATE, now, 72), Record(WristbandManager.TYPE_SLEEP, now, 120, 300, 20),
            Record(WristbandManager.TYPE_BLOOD_PRESSURE, now, 118, 76), Record(WristbandManager.TYPE_OXYGEN, now, 98)))
        open(MainActivity::class.java)
        postMacAndAccept()
        waitFor { stub.watchUploads(mac).size == 5 }
        // The step record's 3200 reaches the TotalData JSON cached under watchTotalData.
        assertEquals(3200, GsonUtils.fromJson(Prefs.getString("watchTotalData"), TotalData::class.java).step)
        // The bind info is written after the sync, so it is polled; an empty string means nothing
        // was saved, as the last test asserts.
        waitFor { Prefs.getString(WatchManager.getSaveKey()).isNotEmpty() }
        val saved = GsonUtils.fromJson(Prefs.getString(WatchManager.getSaveKey()), BindWatchInfo::class.java)
        assertEquals(LoginManager.userId, saved.bindUserId)
        assertEquals(mac, saved.mac)

        // Tearing down every started activity plays the app closing; with no MAC posted
        // afterwards, a sixth upload can only come from the saved bind info.
        started.forEach { it.pause().stop().destroy() }
        started.clear()
        // A single new record, so the count must go from five to six.
        WristbandManager.simulate(mac, "W2", listOf(Record(WristbandManager.TYPE_HEART_RATE, now + 60_000, 80)))
        open(MainActivity::class.java)
        waitFor { stub.watchUploads(mac).size == 6 }
    }

    @Test
    fun watchWornAtTheSecondBoundDeviceStaysConnectedAfterItsSync() {
        val second = "C4:7C:8D:6A:11:03"
        smsLogin(stub, "13800000003") // a second device, listed after the grandmother's
        smsLogin(stub, "13800000001")
        stub.bind("13800000001", "13800000003")
        stub.addWatch(second, "13800000003")
        // Refreshes the list so the second device is known before MainActivity opens;
        // LoginManager.deviceInfo still holds the device picked in setUp.
        awaitCall { CameraApi.getBindDeviceList(it) }
        WristbandManager.simulate(second, "W3", listOf(Record(WristbandManager.TYPE_STEP, System.currentTimeMillis(), 800)))
        open(MainActivity::class.java)
        postMacAndAccept(second)
        waitFor { stub.watchUploads(second).size == 1 }
        // The connection must outlive the sync of the second device's watch.
        assertTrue(WristbandManager.isConnected())
    }

    @Test
    fun macTheScanDoesNotFindEndsWithTheScan() {
        // Only this other MAC answers, so the scan never finds the posted one and no records
        // exist.
        WristbandManager.simulate("C4:7C:8D:6A:11:99", "W9", null)
        open(MainActivity::class.java)
        postMacAndAccept()
        // Advances the main looper 20 seconds so the scan can run to its end; the sleep and second
        // idle let background results post back.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertFalse(WristbandManager.isConnected())
        // An empty saved key and no uploads show the unfound watch was neither saved nor synced.
        assertEquals("", Prefs.getString(WatchManager.getSaveKey()))
        assertEquals(0, stub.watchUploads(mac).size)
    }
}
