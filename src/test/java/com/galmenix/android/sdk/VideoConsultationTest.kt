/*
 * Robolectric tests that run the consultation SDK against `sdk`, a server object whose `desk()`
 * acts for the doctor. setUp points both AppConfig server URLs at it and registers user ut-1. Most
 * tests then log in and start a call from a host activity. They open the call screen from the
 * intent the SDK started, then drive accept, refuse, join or leave from the desk. Along the way
 * they assert on views and on `events`, the ordered log written by `listener`. Every activity
 * built is kept in `screens` so tearDown can close it before both servers stop.
 */
package com.galmenix.android.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.galmenix.android.sdk.c.CallListener
import com.galmenix.android.sdk.c.LoginCallback
import com.galmenix.android.sdk.config.AppConfig
import com.galmenix.android.sdk.config.HHSDKOptions
import com.galmenix.android.sdk.model.HHCallInfo
import com.galmenix.android.sdk.module.medicRecord.UploadList
import com.galmenix.android.sdk.module.medicRecord.UploadListAct
import com.galmenix.android.sdk.module.video.comment.HHCommentDialog
import com.galmenix.android.sdk.module.video.player.HHVideoAct
import com.galmenix.android.sdk.module.video.player.VideoTextureView
import com.galmenix.android.sdk.module.video.player.VideoView
import com.galmenix.android.sdk.module.video.widget.chat.ChatTipView
import com.galmenix.android.sdk.module.video.widget.chat.TVFinishDialog
import com.galmenix.android.sdk.module.video.widget.chat.UploadView
import com.galmenix.android.sdk.video.chat.RtcVideoAct
import com.galmenix.android.sdk.video.floating.FloatingViewService
import com.galmenix.android.sdk.video.multi.MultiVideoAct
import com.galmenix.android.sdk.video.multi.widget.OverHearerView
import com.obdarex.homecamera.activity.CameraApplication
import com.obdarex.homecamera.activity.MediaRecordsListActivity
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.smsLogin
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.stubs.BackendStub
import com.obdarex.stubs.DoctorDesk
import com.obdarex.stubs.SdkServerStub
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.rtmp.ui.TXCloudVideoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * CameraApplication is the application for every test here, which the cast before initAfterPrivacy
 * in the records-list test depends on.
 */
@Config(application = CameraApplication::class)
@RunWith(RobolectricTestRunner::class)
class VideoConsultationTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own `sdk` and `backend`;
     * tearDown stops both even where `backend` is never used.
     */
    private val sdk = SdkServerStub()
    private val backend = BackendStub()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Listener callbacks in arrival order. Tests compare the whole list, so an extra or reordered
     * callback fails them; for example, a refused call must give exactly order, ringing, ended
     * unanswered.
     */
    private val events = mutableListOf<String>()
    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * Only the callbacks with descriptive names write to `events`; the others have empty bodies
     * and never appear in it. onCallCreated logs "order", the signal `call` waits for.
     */
    private val listener = object : CallListener {
        override fun onAccepted() { events.add("accepted") }
        override fun onRinging() { events.add("ringing") }
        override fun c() {}
        override fun onCallEnded() { events.add("ended") }
        override fun e() {}
        override fun onCallUnanswered() { events.add("ended unanswered") }
        override fun g() {}
        override fun a(code: Int) {}
        override fun onCallFailed(message: String?) { events.add("failed") }
        override fun b(message: String?) {}
        override fun onCallCreated(info: HHCallInfo?) { events.add("order") }
    }

    @Before
    fun setUp() {
        // Both AppConfig classes, the one under config and the one under base, get the same URL,
        // so requests built from either reach `sdk`.
        AppConfig.serverUrl = sdk.baseUrl()
        com.galmenix.android.sdk.base.AppConfig.wmpUrl = sdk.baseUrl()
        // The id and phone must match those used by `login` and by smsLogin in the records-list
        // test.
        sdk.addUser("ut-1", "13800000001")
        // Robolectric reports permissions as denied until granted, so camera, microphone and
        // network are granted before any call screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET)
    }

    @After
    fun tearDown() {
        // Each controller was set up to resumed, so it is walked back through pause, stop and
        // destroy in that order, while the servers are still running.
        screens.forEach { it.pause().stop().destroy() }
        sdk.stop()
        backend.stop()
    }

    /**
     * Initialises the SDK with the given options, then logs in ut-1 and waits until onSuccess has
     * run. onError does nothing, so a failed login shows only as loggedIn staying false.
     */
    private fun login(options: HHSDKOptions = HHSDKOptions("pid-1")) {
        HHDoctor.init(app, options)
        var loggedIn = false
        HHDoctor.login(app, "ut-1", object : LoginCallback {
            override fun onSuccess() { loggedIn = true }
            override fun onError(message: String?) {}
        })
        until { loggedIn }
    }

    /** Calls from a host screen and opens the call screen the SDK starts. */
    private fun <T : Activity> call(host: Activity, type: Class<T>): ActivityController<T> {
        // Waits for onCallCreated before reading the host's started activities, so the intent the
        // SDK starts is already queued. nextStartedActivity removes that intent from the queue.
        HHDoctor.call(host, "ut-1", listener)
        until { events.contains("order") }
        val intent = shadowOf(host).nextStartedActivity
        // Fails if the SDK opened a different screen, for example RtcVideoAct where MultiVideoAct
        // was expected.
        assertEquals(type.name, intent.component!!.className)
        // Building with the SDK's own intent passes its extras to the screen; the controller is
        // tracked for tearDown.
        return Robolectric.buildActivity(type, intent).setup().also { screens.add(it) }
    }

    private fun host() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { screens.add(it) }.get()

    /**
     * The desk's most recent order, which after `call` is the order that call created.
     */
    private fun order() = sdk.desk().lastOrder()

    @Test
    fun aDoctorTakesTheCallAndAPhotoGoesUp() {
        login()
        val host = host()
        val act = call(host, RtcVideoAct::class.java).get()
        // Before the doctor answers, the ringing panel `call` shows the doctor name sent by `sdk`.
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.call).visibility)
        assertEquals("王医生", act.findViewById<TextView>(R.id.name).text.toString())
        // Only creation and ringing have been reported; accepted has not arrived.
        assertEquals(listOf("order", "ringing"), events)

        // The desk accepts using the activity and order id. Afterwards the chat panel replaces the
        // ringing panel and the large preview holds a TXCloudVideoView.
        sdk.desk().accept(act, order().id)
        val chat = act.findViewById<View>(R.id.chat)
        assertEquals(View.VISIBLE, chat.visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.call).visibility)
        assertTrue(act.findViewById<ViewGroup>(R.id.large_size_preview).getChildAt(0) is TXCloudVideoView)

        act.findViewById<View>(R.id.photos).performClick()
        act.findViewById<View>(R.id.hh_photo_button).performClick()
        act.findViewById<View>(R.id.hh_send_button).performClick()
        val thumb = findView(chat, UploadView::class.java)
        // The upload is waited out by two signs together: the thumbnail's count reads 1 and its
        // progress view is gone.
        until { thumb.findViewById<TextView>(R.id.count).text.toString() == "1" && thumb.findViewById<View>(R.id.progress).visibility == View.GONE }
        // Tapping the thumbnail opens UploadListAct, whose images extra must hold exactly the one
        // photo sent.
        thumb.performClick()
        val list = shadowOf(act).nextStartedActivity
        assertEquals(UploadListAct::class.java.name, list.component!!.className)
        assertEquals(1, (list.getSerializableExtra("images") as UploadList).list.size)
    }

    @Test
    fun consultingFromTheRecordsListEndsTheOrderAndSendsTheRatingBeforeTheAppSignsOut() {
        // Links `backend` with `sdk` and points CameraApi at `backend`, before the application is
        // initialised and the user signs in by SMS.
        backend.setSdkServer(sdk)
        CameraApi.baseUrl = backend.baseUrl()
        (app as CameraApplication).initAfterPrivacy()
        // The phone matches the one registered for ut-1 in setUp.
        smsLogin(backend, "13800000001")
        LoginManager.loginTrtc("10001", "sig-10001") // the app's own IM session
        val im = { V2TIMManager.getInstance().loginUser }
        val host = Robolectric.buildActivity(MediaRecordsListActivity::class.java).setup().also { screens.add(it) }.get()
        // The app's own IM session must be the logged-in user before the consultation starts.
        until { im() == "10001" }
        // Starting a consultation first asks for a real name and ID number in a dialog.
        host.findViewById<View>(R.id.relNowWz).performClick()
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.etRealName) != null }
        val name = ShadowDialog.getLatestDialog()
        // Confirming with empty fields is refused with a toast and leaves the dialog open.
        name.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast())
        name.findViewById<EditText>(R.id.etRealName).setText("李四")
        name.findViewById<EditText>(R.id.etIdCard).setText("110105198001010016")
        name.findViewById<View>(R.id.tvConfirm).performClick()
        until { !name.isShowing && im() == null } // the SDK signs in on the IM the app shares with it
        // The call screen is started from the records list, so its intent is read from `host`.
        until { shadowOf(host).peekNextStartedActivity() != null }
        val act = Robolectric.buildActivity(RtcVideoAct::class.java, shadowOf(host).nextStartedActivity).setup().also { screens.add(it) }.get()
        sdk.desk().accept(act, order().id)

        // Hanging up finishes the call screen at once; the hangup status and the comment dialog
        // arrive later, so they are waited for.
        act.findViewById<View>(R.id.hand_up).performClick()
        assertTrue(act.isFinishing)
        until { order().status == "hangup" && ShadowDialog.getLatestDialog() is HHCommentDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // answer_one is later stored with kind answer; clicking it reveals the rating section.
        dialog.findViewById<Button>(R.id.answer_one).performClick()
        until { dialog.findViewById<View>(R.id.rating).visibility == View.VISIBLE }
        val stars = dialog.findViewById<ViewGroup>(R.id.ratingbar)
        // Child index 4 is the fifth star, so the stored rating must be 5.0.
        stars.getChildAt(4).performClick()
        val tags = dialog.findViewById<RecyclerView>(R.id.recycler)
        // RecyclerView creates its item views only during layout, so without this there is no
        // child to click.
        layout(tags)
        assertEquals(2, tags.adapter!!.itemCount) // the good tags for five stars
        // With one tag picked, the rating's content is that tag's text followed by a comma, as the
        // expected content shows.
        tags.getChildAt(0).findViewById<View>(R.id.item).performClick()
        dialog.findViewById<View>(R.id.commit_btn).performClick()
        // Ratings are stored on the order as maps keyed by kind; the rate entry is waited for,
        // then stars, tag text and the answer are checked.
        until { order().ratings.any { it["kind"] == "rate" } }
        val rate = order().ratings.first { it["kind"] == "rate" }
        assertEquals(5.0, rate["rating"])
        assertEquals("耐心细致,", rate["content"])
        assertEquals("解决了", order().ratings.first { it["kind"] == "answer" }["content"])
        until { im() == "10001" } // the thanks close the dialog, and the app's relogin runs
        // Once the app is back on its own IM session, the SDK's stored token is empty.
        assertEquals("", com.galmenix.android.sdk.base.user.UserManager.getToken(host))
    }

    @Test
    fun aRefusingDoctorEndsTheCallWithoutARating() {
        login()
        val host = host()
        val act = call(host, RtcVideoAct::class.java).get()
        // The refusal arrives while the screen is still ringing. The call ends as unanswered and
        // the screen finishes without a comment dialog.
        sdk.desk().refuse(order().id)
        until { act.isFinishing }
        assertEquals(listOf("order", "ringing", "ended unanswered"), events)
        assertFalse(ShadowDialog.getLatestDialog() is HHCommentDialog)
    }

    @Test
    fun leavingATalkingCallFloatsTheDoctorsVideo() {
        login()
        // With overlays allowed, pausing a talking call starts FloatingViewService with the main
        // doctor's account in the intent.
        ShadowSettings.setCanDrawOverlays(true)
        val screen = call(host(), RtcVideoAct::class.java)
        sdk.desk().accept(screen.get(), order().id)
        screen.pause()
        val intent = shadowOf(app).nextStartedService
        assertEquals(DoctorDesk.MAIN_DOCTOR.toString(), intent.getStringExtra("hh.medic.float.account"))
        // Robolectric only records started services, so the service is created and given that
        // intent directly.
        Robolectric.buildService(FloatingViewService::class.java, intent).create().startCommand(0, 1)
        assertTrue(FloatingViewService.floatingShown)
        // Returning to the call screen stops the floating service.
        screen.resume()
        assertEquals(FloatingViewService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun aFloatingWindowRestartedWithoutItsIntentStartsQuietly() {
        // Clears the host the service holds across starts, as in a fresh process. It then sends a
        // null intent, as the system does when restarting a sticky service; the test passes if
        // nothing throws.
        FloatingViewService.hostActivity = null // a new process
        Robolectric.buildService(FloatingViewService::class.java).create().get().onStartCommand(null, 0, 1)
    }

    @Test
    fun theTransferCountdownShowsThreeTwoOne() {
        val host = host()
        val tip = ChatTipView(host, null).also { host.setContentView(it) } // posts wait for a window
        val text = tip.findViewById<TextView>(R.id.tips)
        val shown = mutableListOf<String>()
        var ended = false
        tip.startCountdown { ended = true }
        // Text is sampled on each poll and added only when it differs from the previous sample, so
        // a number shown for many polls counts once. Polling stops once the end callback has run.
        until { text.text.toString().let { if (shown.lastOrNull() != it) shown.add(it) }; ended }
        // Expects the transfer text formatted with 3, then 2, then 1, and nothing else.
        assertEquals(listOf(3, 2, 1).map { app.getString(R.string.hh_video_transfer_call_text, it) }, shown)
    }

    @Test
    fun aSecondTvFinishPageClosesTheFirst() {
        val host = host()
        var closed = 0
        // Opening a second dialog must close the first and run its callback once. Dismissing the
        // second must not run the first's callback again, so the count ends at 1.
        TVFinishDialog.showDialog(host) { closed++ }
        TVFinishDialog.showDialog(host) {}!!.dismiss()
        assertEquals(1, closed)
    }

    @Test
    fun aMultiPartyCallShowsTheInvitedDoctorWhileInTheRoom() {
        // With enableMultiCall the SDK opens MultiVideoAct, as `call` asserts.
        login(HHSDKOptions("pid-1").apply { enableMultiCall = true })
        val act = call(host(), MultiVideoAct::class.java).get()
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.call).visibility)
        sdk.desk().accept(act, order().id)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.chat).visibility)
        assertTrue(act.findViewById<ViewGroup>(R.id.large_size_preview).getChildAt(0) is TXCloudVideoView)

        val tile = act.findViewById<OverHearerView>(R.id.hh_over_hearer)
        // When the invited doctor joins, the overhearer tile shows their video in renderParent.
        sdk.desk().join(act, order().id, DoctorDesk.INVITED_DOCTOR)
        assertEquals(View.VISIBLE, tile.renderParent.visibility)
        assertTrue(tile.renderParent.getChildAt(0) is TXCloudVideoView)
        // Audio mode plus WAIT shows the tile's loading image; the invited doctor leaving then
        // shows its hang-up view.
        tile.switchToAudio()
        tile.setState(OverHearerView.State.WAIT)
        assertEquals(View.VISIBLE, tile.findViewById<View>(R.id.hh_loading_image).visibility)
        sdk.desk().leave(order().id, DoctorDesk.INVITED_DOCTOR)
        assertEquals(View.VISIBLE, tile.findViewById<View>(R.id.hh_multi_hangup_parent).visibility)
        until { order().patientCount >= 0 }

        act.findViewById<View>(R.id.hand_up).performClick()
        assertTrue(act.isFinishing)
        assertEquals(listOf("order", "ringing", "accepted"), events) // "ended" waits for the rating
        // The order turns to hangup on the server after the screen has already finished.
        until { order().status == "hangup" }
    }

    @Test
    fun aRecordVideoPlaysUntilHungUp() {
        val url = sdk.baseUrl() + "/upload/case.mp4"
        // Tells Robolectric's media player shadow that this URL lasts 5000 ms and prepares with no
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), null), ShadowMediaPlayer.MediaInfo(5000, 0))
        ShadowMediaPlayer.setCreateListener { _, player -> player.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT } // as on a device
        val host = host()
        HHVideoAct.startPlay(host, url, false)
        val act = Robolectric.buildActivity(HHVideoAct::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val texture = findView(act.findViewById(R.id.video), android.view.TextureView::class.java)
        // The surface listener is called directly with a fresh SurfaceTexture; the test then waits
        // for the connect view to hide.
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 240) // the display is a device
        val connect = act.findViewById<View>(R.id.connect)
        until { connect.visibility == View.GONE }
        // played again on the same view
        val video = act.findViewById<VideoView>(R.id.video)
        // Releasing and starting again on the same view, with a new surface, must pass the ASSERT
        // behaviour set above, which throws on any call made in a wrong player state.
        video.release()
        connect.visibility = View.VISIBLE
        video.start()
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 240)
        until { connect.visibility == View.GONE }
        act.findViewById<View>(R.id.hang_up).performClick()
        assertTrue(act.isFinishing)
    }

    @Test
    fun theVideoPictureKeepsTheVideosSidesThroughTurnsAndSizeChanges() {
        val parent = FrameLayout(app)
        val texture = VideoTextureView(app).also { parent.addView(it) }
        // A 1920 by 1080 video, turned a quarter while the first layouts run.
        texture.setVideoSize(1920, 1080)
        texture.rotation = 90f
        layout(parent) // the parent has no width yet
        layout(parent)
        texture.rotation = 0f
        layout(parent)
        // Back at no rotation, the height follows the video ratio: 1080 × 1080 / 1920 = 607 after
        // integer division.
        assertEquals(1080 * 1080 / 1920, texture.measuredHeight)
        // Changing only the height must still resize: 1080 × 1440 / 1920 = 810.
        texture.setVideoSize(1920, 1440) // only the height differs
        layout(parent)
        assertEquals(1080 * 1440 / 1920, texture.measuredHeight)
    }

    /**
     * Depth-first search that returns the root if it matches, else the first match among the
     * children in order. A subtree without a match throws, which is caught so the next sibling is
     * tried; only a root with no match anywhere throws.
     */
    private fun <T : View> findView(root: View, type: Class<T>): T {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) {
            try { return findView(root.getChildAt(i), type) } catch (e: NoSuchElementException) {}
        }
        throw NoSuchElementException(type.name)
    }
}
