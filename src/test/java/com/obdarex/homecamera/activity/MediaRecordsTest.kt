/*
 * Exercises MediaRecordsListActivity against two stubs: BackendStub for the app's API and
 * SdkServerStub at AppConfig.serverUrl for the records SDK. setUp logs the user in by SMS, signs
 * the app into its own IM session as "10001" and grants the permissions the screen needs. The
 * first test links the backend to the SDK stub, stores one record under the issued user token,
 * then checks the list, the row tap and that the IM login returns to "10001". The second never
 * links them, so the SDK sign-in fails and the busy toast shows.
 */
package com.obdarex.homecamera.activity

import android.Manifest
import androidx.recyclerview.widget.RecyclerView
import com.galmenix.android.sdk.config.AppConfig
import com.galmenix.android.sdk.layout
import com.galmenix.android.sdk.until
import com.obdarex.homecamera.R
import com.obdarex.homecamera.adapter.MediaRecordsAdapter
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.smsLogin
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.stubs.BackendStub
import com.obdarex.stubs.SdkServerStub
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(application = CameraApplication::class)
@RunWith(RobolectricTestRunner::class)
class MediaRecordsTest {
    private val backend = BackendStub()
    private val sdk = SdkServerStub()
    /**
     * Read again on each access, so every check sees the current IM login user.
     */
    private val im get() = V2TIMManager.getInstance().loginUser

    @Before
    fun setUp() {
        CameraApi.baseUrl = backend.baseUrl()
        AppConfig.serverUrl = sdk.baseUrl()
        (RuntimeEnvironment.getApplication() as CameraApplication).initAfterPrivacy()
        smsLogin(backend, "13800000001")
        LoginManager.loginTrtc("10001", "sig-10001") // the app's own IM session
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET)
    }

    @After
    fun tearDown() {
        backend.stop()
        sdk.stop()
    }

    @Test
    fun theListSignsIntoTheSdkShowsTheRecordsAndGivesTheImSessionBack() {
        // Only this test links the two stubs; the other test runs without the link and its sign-in
        // fails.
        backend.setSdkServer(sdk)
        var userToken: String? = null
        // The success callback stores the user token; until below polls for it, since the result
        // arrives asynchronously.
        CameraApi.fetchHeHuanSign({ userToken = it.d!!.userToken }, null)
        until { userToken != null }
        // The record is stored under that token, so the SDK returns it to this user.
        sdk.addRecord(userToken, "上呼吸道感染", "王医生", "全科")
        val act = Robolectric.buildActivity(MediaRecordsListActivity::class.java).setup().get()
        assertEquals(null, im) // the SDK signs in on the IM the app shares with it
        val list = act.findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = list.adapter as MediaRecordsAdapter
        // Both conditions must hold: the record has loaded and the IM login is back on the app's
        // "10001".
        until { adapter.data.size == 1 && im == "10001" }
        assertEquals("上呼吸道感染", adapter.data[0].diagnose)
        // Lays out the list so its row views exist before one is clicked.
        layout(list)
        // Index 1 is the row for data[0], whose record id the started URL must carry.
        list.getChildAt(1).performClick() // under the cover
        val detail = shadowOf(act).nextStartedActivity
        // The row opens WebActivity, checked by class name on the started intent's component.
        assertEquals(WebActivity::class.java.name, detail.component!!.className)
        assertTrue(detail.getStringExtra("url")!!.contains("medicRecordId=" + adapter.data[0].medicRecordId))
    }

    @Test
    fun aFailedSignInSaysTheDoctorIsBusy() {
        Robolectric.buildActivity(MediaRecordsListActivity::class.java).setup()
        // Without the stub link the sign-in fails, and the screen shows only this toast.
        until { ShadowToast.getTextOfLatestToast() == "视频医生繁忙请稍后再试" }
    }
}
