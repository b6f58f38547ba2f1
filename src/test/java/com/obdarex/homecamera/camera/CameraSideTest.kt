/*
 * Runs the camera-device build of the app under Robolectric against two local servers, BackendStub
 * for accounts and binding and CloudAlbumStub for the album. It checks the screens: device choice,
 * uploads of picked or captured media to the chosen device's album, TRTC calls, avatar capture and
 * the photo and video previews. setUp points CameraApi at both servers, logs out and reinitialises
 * the application, so each test starts signed out. Most tests then call signInBound, which leaves
 * one bound phone and returns its device id. Screens that upload need grantAndBindUploadService
 * first, which hands them a live CloudUploadService binder.
 */
package com.obdarex.homecamera.camera

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obdarex.cameralib.util.CameraConfig
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R
import com.obdarex.homecamera.activity.CameraActivity
import com.obdarex.homecamera.activity.CameraApplication
import com.obdarex.homecamera.activity.CapturePhotoActivity
import com.obdarex.homecamera.activity.DeviceChoiceActivity
import com.obdarex.homecamera.activity.PhotoPreviewActivity
import com.obdarex.homecamera.activity.PhotosPickerActivity
import com.obdarex.homecamera.activity.VideoPreviewActivity
import com.obdarex.homecamera.adapter.DeviceChoiceAdapter
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.awaitCall
import com.obdarex.homecamera.fragment.DeviceBindingFragment
import com.obdarex.homecamera.fragment.TrtcDeviceChoiceFragment
import com.obdarex.homecamera.nextStartedIntent
import com.obdarex.homecamera.service.CloudUploadService
import com.obdarex.homecamera.smsLogin
import com.obdarex.homecamera.waitFor
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.stubs.BackendStub
import com.obdarex.stubs.CloudAlbumStub
import com.tencent.liteav.trtccalling.TUICallingImpl
import com.tencent.liteav.trtccalling.model.TRTCCalling
import com.tencent.liteav.trtccalling.model.TRTCCallingDelegate
import com.tencent.qcloud.tuicore.TUILogin
import java.io.File
import java.util.concurrent.TimeUnit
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVideoView

/** The camera device's side: target devices, the media picker's upload to the album, previews. */
@Config(application = CameraApplication::class)
@RunWith(RobolectricTestRunner::class)
class CameraSideTest {
    /**
     * A new server pair per test instance; tearDown stops both.
     */
    private val stub = BackendStub()
    private val album = CloudAlbumStub()
    /**
     * Read on every access, because Robolectric gives each test its own application instance.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CameraApplication

    /** MediaStore as the picker queries it: the files of [media], videos by their .mp4 name. */
    class MediaStoreStub : ContentProvider() {
        override fun onCreate() = true
        /**
         * Serves image and video queries from one list: a file goes to a query only when its .mp4
         * ending matches whether the URI mentions video, so ten files with one .mp4 give nine
         * image rows and one video row.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            // Each cursor is kept so the picker test can check that all of them were closed.
            val cursor = MatrixCursor(projection).also { cursors.add(it) }
            media.filter { it.name.endsWith(".mp4") == uri.toString().contains("video") }.forEachIndexed { i, f ->
                cursor.addRow(projection!!.map {
                    // Columns not in this map come back null; _id is the index within the filtered
                    // list, date_modified is in seconds and every row, photos too, reports a 3000
                    // ms duration.
                    mapOf("_id" to i, "_data" to f.path, "_size" to f.length(), "_display_name" to f.name,
                        "date_modified" to f.lastModified() / 1000, "duration" to 3000L)[it]
                })
            }
            return cursor
        }
        /**
         * Only query is used; the other operations answer null or zero.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Static because Robolectric creates the provider itself, so the test reaches its data only
     * through shared lists, which setUp clears.
     */
    companion object {
        val media = ArrayList<File>()
        val cursors = ArrayList<Cursor>()
    }

    @Before
    fun setUp() {
        // Both URLs are set before the application is reinitialised below.
        CameraApi.baseUrl = stub.baseUrl()
        CameraApi.cloudUrl = album.baseUrl()
        // Clears sign-in state left in the app's objects by an earlier test.
        LoginManager.logout()
        TUICallingImpl.destroySharedInstance() // it opens call screens from the application it was made with
        app.initAfterPrivacy()
        media.clear()
        cursors.clear()
    }

    @After
    fun tearDown() {
        stub.stop()
        album.stop()
    }

    /** The camera device signs in; the family member's phone is bound to it. Gives the phone's device id. */
    private fun signInBound(): String {
        // The phone account signs in last and the two are bound; the refreshed list gives
        // deviceInfoMap one entry, whose deviceId is returned.
        smsLogin(stub, "13800000002")
        smsLogin(stub, "13800000001")
        stub.bind("13800000001", "13800000002")
        awaitCall { CameraApi.getBindDeviceList(it) }
        app.onLoggedIn()
        // onLoggedIn completes asynchronously; loginSuccess marks the end.
        waitFor { LoginManager.loginSuccess }
        return LoginManager.deviceInfoMap.valueAt(0).deviceId
    }

    /** The system binds the app's own upload service for its screens: the signature permission is the app's. */
    private fun grantAndBindUploadService(vararg permissions: String) {
        shadowOf(app).grantPermissions(*permissions, "com.obdarex.homecamera.permission.UPLOAD_SERVICE_PERMISSION")
        // The service is created and its binder registered under its component, so a screen's
        // bindService receives this instance's binder.
        val service = Robolectric.setupService(CloudUploadService::class.java)
        val component = ComponentName(app, CloudUploadService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent().setComponent(component)))
    }

    /**
     * Kept so a test can deliver a new intent to the running camera screen, as the more-panel test
     * does for the call.
     */
    private lateinit var cameraScreen: ActivityController<CameraActivity>

    private fun openCamera(): CameraActivity {
        grantAndBindUploadService(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        cameraScreen = Robolectric.buildActivity(CameraActivity::class.java).setup()
        val camera = cameraScreen.get()
        // One second of idle lets the camera's delayed start-up work run before its views are
        // touched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return camera
    }

    /** Presses the capture button for [holdMs]: a tap takes a photo, a long press records. */
    private fun press(button: View, holdMs: Long) {
        // Down and up share one downTime; the up's event time is read after idling, so a holdMs of
        // 0 gives a tap and 2500 a long press.
        val now = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS)
        button.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        ShadowLooper.idleMainLooper()
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        // A RecyclerView creates no rows until measured and laid out; 1080 by 6000 is tall enough
        // that getChildAt(0) is the first device.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        return list
    }

    @Test
    fun deviceChoiceSelectsBoundDevicesWithTheCountInItsTitle() {
        val deviceId = signInBound()
        val screen = Robolectric.buildActivity(DeviceChoiceActivity::class.java).setup().get()
        val title = screen.findViewById<TextView>(R.id.device_choice_title)
        // The title keeps its unbound wording until a row is clicked, and only then shows the
        // bound count.
        assertEquals("您还没有绑定设备", title.text.toString())
        val list = laidOut(screen.findViewById(R.id.device_choice_rv))
        list.getChildAt(0).performClick()
        assertEquals("您已绑定1台设备", title.text.toString())
        assertEquals("已选择1台设备", screen.findViewById<TextView>(R.id.device_choice_txt3).text.toString())
        // The selection is stored as the device id under v10_device_checked, which later tests set
        // directly to pick the upload target.
        assertEquals(deviceId, Prefs.getString("v10_device_checked"))
        // reloaded with the saved selection: the device is still counted once
        (list.adapter as DeviceChoiceAdapter).updateSelection(LoginManager.deviceInfoMap, Prefs.getString("v10_device_checked"))
        assertEquals("已选择1台设备", screen.findViewById<TextView>(R.id.device_choice_txt3).text.toString())
    }

    @Test
    fun pickerUploadsUpToNineLocalFilesToTheTargetDevicesAlbum() {
        val deviceId = signInBound()
        Prefs.putString("v10_device_checked", deviceId)
        // Index 0 is the only video; each file gets distinct bytes and a modified time one second
        // later than the last, so indices 1 to 9 are the newest nine.
        val dir = File(app.cacheDir, "DCIM").apply { mkdirs() }
        for (i in 0 until 10) {
            media.add(File(dir, if (i == 0) "VID_$i.mp4" else "IMG_$i.jpg").apply {
                writeBytes(ByteArray(12_000) { i.toByte() })
                setLastModified(1_700_000_000_000L + i * 1000L)
            })
        }
        // Registered under the media authority that MediaStore URIs use, so the picker's queries
        // reach MediaStoreStub.
        Robolectric.setupContentProvider(MediaStoreStub::class.java, "media")
        grantAndBindUploadService(Manifest.permission.READ_EXTERNAL_STORAGE)

        val picker = Robolectric.buildActivity(PhotosPickerActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(picker.isFinishing)
        val list = laidOut(picker.findViewById(R.id.media_rv))
        // Nine images plus one video: both queries' rows are merged into one list.
        assertEquals(10, list.adapter!!.itemCount)
        // Every cursor the picker opened must be closed once the list is loaded.
        assertTrue(cursors.all { it.isClosed })
        val thumbs = (0 until 10).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.media_thumb_iv) }
        // Ten taps select nine: the tenth is held back by the picker's limit, which the title
        // count confirms.
        thumbs.forEach { it.performClick() }
        val title = picker.findViewById<TextView>(R.id.media_title_tv)
        assertEquals("已选择9项", title.text.toString())

        Thread.sleep(650) // past the click debounce
        picker.findViewById<View>(R.id.media_upload_btn).performClick()
        picker.onBackPressed() // while the upload is being handed to the service
        // Back pressed during the hand-off must not finish the picker; it stays until the upload
        // completes.
        assertFalse(picker.isFinishing)
        // The upload runs through the bound service to the album server, so the completion text
        // may take up to a minute.
        waitFor(60_000) { title.text.toString() == "上传完成" }
        // Expected are the nine newest by modified time; with the times set above that leaves out
        // VID_0.mp4, the video.
        val uploaded = media.sortedByDescending { it.lastModified() }.take(9).map { it.name }
        assertEquals(uploaded.sorted(), album.contents(deviceId).sorted())
    }

    @Test
    fun cameraUploadsItsCasePhotoAndItsVideoToTheTargetDevicesAlbum() {
        val deviceId = signInBound()
        Prefs.putString("v10_device_checked", deviceId)
        val camera = openCamera()
        // Opens the more panel and switches to case mode, whose tag layout must show.
        camera.findViewById<View>(R.id.capture_more_iv).performClick()
        camera.findViewById<View>(R.id.btn_more_case_ll).performClick()
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.camera_case_tag_layout).visibility)

        // A zero-length press is a tap, so this takes a photo.
        press(camera.findViewById(R.id.capture_btn), 0)
        val progress = camera.findViewById<TextView>(R.id.camera_upload_progress_tv)
        // Waits for the album to hold the one file and for the progress text to read 1/1, so the
        // counter is checked against the same upload.
        waitFor(60_000) { album.contents(deviceId).size == 1 && progress.text.toString() == "1/1" }
        // In case mode the photo is named with the CASE_IMG_ prefix, a number and .jpg.
        assertTrue(album.contents(deviceId)[0].matches(Regex("CASE_IMG_\\d+\\.jpg")))
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.camera_upload_progress_ll).visibility)

        camera.findViewById<View>(R.id.camera_case_tag_close).performClick()
        // Closing the case tag leaves case mode; a 2500 ms press then records a video.
        press(camera.findViewById(R.id.capture_btn), 2500)
        waitFor(60_000) { album.contents(deviceId).size == 2 }
        // The video arrives second and is stored under a name of digits only.
        assertTrue(album.contents(deviceId)[1].matches(Regex("\\d+")))
    }

    @Test
    fun incomingCallIsAnsweredOnTheCameraAndHangingUpEndsItOnBothSides() {
        signInBound()
        val camera = openCamera()
        // The TRTCCalling for the phone's friendId acts as the phone's side of the call within the
        // same process.
        val phone = TRTCCalling.forUser(LoginManager.deviceInfoMap.valueAt(0).friendId.toString())
        var ended = false
        phone.addDelegate(object : TRTCCallingDelegate {
            override fun onCallEnd() { ended = true }
        })
        // The phone calls the camera's signed-in TUI user, so the camera must show its
        // incoming-call controls.
        phone.call(listOf(TUILogin.getUserId()), TRTCCalling.TYPE_VIDEO_CALL)
        val accept = camera.findViewById<View>(R.id.trtc_videocall_accept_ll)
        waitFor { accept.isShown }
        assertTrue(camera.findViewById<View>(R.id.trtc_videocall_rejecct_ll).isShown)
        // While the call rings the capture controls are hidden.
        assertFalse(camera.findViewById<View>(R.id.capture_layout).isShown)

        accept.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(camera.findViewById<View>(R.id.videocall_bottom_ll).isShown)
        camera.findViewById<View>(R.id.trtc_videocall_floatend_ll).performClick()
        // Hanging up on the camera must end the phone's call and finish the camera screen.
        waitFor { ended && camera.isFinishing }
    }

    @Test
    fun morePanelPicksTheTargetDeviceCallsTheBoundPhoneAndLogsOut() {
        val deviceId = signInBound()
        // friendId is the phone's call user id, watched below for the invitation.
        val phoneId = LoginManager.deviceInfoMap.valueAt(0).friendId.toString()
        var invited = false
        TRTCCalling.forUser(phoneId).addDelegate(object : TRTCCallingDelegate {
            override fun onInvited(sponsor: String, userIdList: List<String>, isFromGroup: Boolean, callType: Int) { invited = true }
        })
        val camera = openCamera()
        val more = camera.findViewById<View>(R.id.capture_more_iv)
        more.performClick()
        camera.findViewById<View>(R.id.btn_more_setting_ll).performClick()
        ShadowLooper.idleMainLooper()
        // The settings entry opens DeviceBindingFragment; single() also fails if it was added
        // twice.
        val binding = camera.supportFragmentManager.fragments.filterIsInstance<DeviceBindingFragment>().single().requireView()
        laidOut(binding.findViewById(R.id.device_choice_rv)).getChildAt(0).performClick()
        assertEquals(deviceId, Prefs.getString("v10_device_checked"))
        // The confirm label shows how many devices are selected, here one.
        assertEquals("1", binding.findViewById<TextView>(R.id.device_choice_confirm_tv).text.toString())
        binding.findViewById<View>(R.id.device_choice_confirm).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Confirming closes the binding fragment.
        assertTrue(camera.supportFragmentManager.fragments.none { it is DeviceBindingFragment })

        Thread.sleep(650) // past the click debounce
        more.performClick()
        camera.findViewById<View>(R.id.btn_more_video_chat_ll).performClick()
        ShadowLooper.idleMainLooper()
        val choice = camera.supportFragmentManager.fragments.filterIsInstance<TrtcDeviceChoiceFragment>().single().requireView()
        // With a device bound, the list shows rather than the empty state.
        assertFalse(choice.findViewById<View>(R.id.device_choice_empty_ll).isShown)
        laidOut(choice.findViewById(R.id.device_choice_rv)).getChildAt(0).performClick()
        choice.findViewById<View>(R.id.device_choice_to_video_call).performClick()
        cameraScreen.newIntent(nextStartedIntent()) // the call screen, on top, takes the call
        // The phone's delegate must receive the camera's invitation.
        waitFor { invited }

        // Past the debounce again before the panel is reopened.
        Thread.sleep(650)
        more.performClick()
        camera.findViewById<View>(R.id.btn_more_logout).performClick()
        camera.findViewById<View>(R.id.btn_more_logout_confirm).performClick()
        // A confirmed logout clears the stored mobile number.
        assertFalse(LoginManager.hasMobile())
    }

    @Test
    fun videoChatWithNoBoundDeviceShowsItsEmptyStateWhoseButtonCloses() {
        // Both accounts sign in but are not bound, so the choice opens on an empty list.
        smsLogin(stub, "13800000002")
        smsLogin(stub, "13800000001")
        val camera = openCamera()
        camera.findViewById<View>(R.id.capture_more_iv).performClick()
        camera.findViewById<View>(R.id.btn_more_video_chat_ll).performClick()
        ShadowLooper.idleMainLooper()
        val choice = camera.supportFragmentManager.fragments.filterIsInstance<TrtcDeviceChoiceFragment>().single().requireView()
        assertTrue(choice.findViewById<View>(R.id.device_choice_empty_ll).isShown)
        assertFalse(choice.findViewById<View>(R.id.device_choice_rv).isShown)

        stub.bind("13800000001", "13800000002") // bound from the phone while the choice is open
        awaitCall { CameraApi.getBindDeviceList(it) }
        // In the empty state the call button closes the choice, even with a device bound
        // meanwhile.
        choice.findViewById<View>(R.id.device_choice_to_video_call).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(camera.supportFragmentManager.fragments.none { it is TrtcDeviceChoiceFragment })
    }

    @Test
    fun capturePhotoReturnsTheCroppedAvatarPath() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET)
        val capture = Robolectric.buildActivity(CapturePhotoActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // One tap captures and crops; the activity finishes with RESULT_OK and the file path in
        // the photoPath extra.
        capture.findViewById<View>(R.id.capture_iv).performClick()
        assertTrue(capture.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(capture).resultCode)
        val photo = File(shadowOf(capture).resultIntent.getStringExtra("photoPath")!!)
        assertTrue(photo.name.matches(Regex("avatar_\\d+\\.jpg")) && photo.length() > 0)
        // The saved photo must be square and a screen wide, for example 1080 by 1080 on a
        // 1080-pixel screen.
        val size = BitmapFactory.decodeFile(photo.path).let { listOf(it.width, it.height) }
        val screenWidth = CameraConfig.getScreenWidth(capture)
        assertEquals(listOf(screenWidth, screenWidth), size) // the square the preview shows, a screen wide
    }

    @Test
    fun previewsShowALocalPhotoAndPlayALocalVideo() {
        val photo = File(app.cacheDir, "IMG_1.png")
        // A real 64 by 48 PNG, so the preview has an image to decode.
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val preview = Robolectric.buildActivity(PhotoPreviewActivity::class.java,
            Intent(app, PhotoPreviewActivity::class.java).putExtra("photo_preview_path", photo.path)).setup().get()
        val view = preview.findViewById<View>(R.id.photo_preview_pv) as android.widget.ImageView
        // The image loads asynchronously, so the test waits for the drawable.
        waitFor { view.drawable != null }
        val now = SystemClock.uptimeMillis()
        // A 50 ms tap on the photo closes the preview.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertTrue(preview.isFinishing)

        // 100 bytes suffice: ShadowVideoView records the path and the play state without decoding.
        val video = File(app.cacheDir, "VID_1.mp4").apply { writeBytes(ByteArray(100)) }
        val player = Robolectric.buildActivity(VideoPreviewActivity::class.java,
            Intent(app, VideoPreviewActivity::class.java).putExtra("video_preview_path", video.path)).setup().get()
        // The VideoView is the first child of the player container.
        val surface = (player.findViewById<View>(R.id.video_preview_player) as android.view.ViewGroup).getChildAt(0) as android.widget.VideoView
        assertEquals(video.path, shadowOf(surface).videoPath)
        // Opening the preview starts playback.
        assertEquals(ShadowVideoView.START, shadowOf(surface).currentVideoState)
    }
}
