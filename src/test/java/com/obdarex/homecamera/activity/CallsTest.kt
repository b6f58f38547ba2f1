/*
 * Exercises the app's call and meeting screens end to end. The phone's user signs in through the
 * stub and binds to a device account. The user then places video or audio calls whose far end is a
 * TRTCCalling engine acting as the device, and deviceEars records what that engine hears. Meeting
 * tests open ChatActivity for a room and put a second TRTCCloud member in it, which drives the
 * tiles, the mic and camera state and the exit path. setUp resets the shared TUICalling instance
 * and wires the upload service binding before any screen opens, and tests read the deviceEars
 * fields only after idling the looper.
 */
package com.obdarex.homecamera.activity

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.obdarex.homecamera.AppTest
import com.obdarex.homecamera.R
import com.obdarex.homecamera.adapter.DeviceChoiceTrtcAdapter
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.awaitCall
import com.obdarex.homecamera.bean.ImSign
import com.obdarex.homecamera.click
import com.obdarex.homecamera.fragment.DeviceBehaviorsFragment
import com.obdarex.homecamera.nextStartedIntent
import com.obdarex.homecamera.service.CloudUploadService
import com.obdarex.homecamera.smsLogin
import com.obdarex.homecamera.waitFor
import com.obdarex.homecamera.util.LoginManager
import com.tencent.liteav.trtccalling.TUICalling
import com.tencent.liteav.trtccalling.TUICallingImpl
import com.tencent.liteav.trtccalling.model.TRTCCalling
import com.tencent.liteav.trtccalling.model.TRTCCallingDelegate
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CallsTest : AppTest() {

    /** What the device at the other end hears of calls: who invited it, who met it in a call. */
    private val invitedBy = mutableListOf<String>()
    /**
     * The call type of the latest invitation, compared with TRTCCalling.TYPE_AUDIO_CALL in the
     * audio test.
     */
    private var invitedType = 0
    private val metInCall = mutableListOf<String>()
    private var callEnded = false
    /**
     * Added to the device's engine in phoneWithDevice. It appends instead of replacing, so two
     * invitations would leave two entries in invitedBy.
     */
    private val deviceEars = object : TRTCCallingDelegate {
        override fun onInvited(sponsor: String, userIdList: List<String>, isFromGroup: Boolean, callType: Int) {
            invitedBy += sponsor
            invitedType = callType
        }

        override fun onUserEnter(userId: String) {
            metInCall += userId
        }

        override fun onCallEnd() {
            callEnded = true
        }
    }

    @Before
    fun setUp() {
        TUICallingImpl.destroySharedInstance() // it opens call screens from the application it was made with
        // Grants up front the permissions the call screen needs, including the app's own upload
        // permission, so no permission request interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "com.obdarex.homecamera.permission.UPLOAD_SERVICE_PERMISSION")
        // the system binds the call screen's upload service
        val upload = ComponentName(app, CloudUploadService::class.java)
        // Makes bindService for CloudUploadService return the binder of a service instance built
        // by Robolectric, so the call screen gets a connected service.
        shadowOf(app).setComponentNameAndServiceForBindService(upload,
            Robolectric.setupService(CloudUploadService::class.java).onBind(Intent().setComponent(upload)))
    }

    /**
     * Like AppTest.open but with the intent first, and it also drains the main looper once the
     * screen is set up.
     */
    private fun <T : Activity> open(intent: Intent, type: Class<T>): T =
        Robolectric.buildActivity(type, intent).setup().also { started.add(it) }.get().also { idle() }

    private fun idle() = ShadowLooper.idleMainLooper()

    /** Signs the account in and logs it in to IM with the signature the backend issues for it; its IM user id. */
    private fun imLogin(mobile: String): String {
        smsLogin(stub, mobile)
        val sign = awaitCall { CameraApi.getImSign(it) } as ImSign
        LoginManager.loginTrtc(sign.imUserId.toString(), sign.sign)
        // loginSuccess is set directly after loginTrtc, so code that checks it treats the IM login
        // as done without waiting for a callback.
        LoginManager.loginSuccess = true
        return sign.imUserId.toString()
    }

    /** The phone's user, bound to a camera device whose user the test acts for; the device's call engine. */
    private fun phoneWithDevice(): TRTCCalling {
        // Logging in as DEVICE first creates that account and reads its IM user id. The phone logs
        // in last, so the session left active is the phone user's.
        smsLogin(stub, DEVICE)
        val deviceId = (awaitCall { CameraApi.getImSign(it) } as ImSign).imUserId.toString()
        imLogin(PHONE)
        stub.bind(PHONE, DEVICE)
        // Fetching the bound list after stub.bind fills LoginManager.deviceInfoMap, which the
        // tests then read with valueAt(0).
        awaitCall { CameraApi.getBindDeviceList(it) }
        // The engine is made for the device's id, so invitations to that id reach deviceEars.
        return TRTCCalling.forUser(deviceId).apply { addDelegate(deviceEars) }
    }

    @Test
    fun behaviorsTabVideoCallShowsOnTheCallScreenUntilHangUpOrNoAnswer() {
        val device = phoneWithDevice()
        val me = LoginManager.userId!!
        val main = open(Intent(app, MainActivity::class.java), MainActivity::class.java)
        // The behaviors tab acts on LoginManager.deviceInfo, so the only bound device is made
        // current before the tab is shown.
        LoginManager.deviceInfo = LoginManager.deviceInfoMap.valueAt(0)
        main.showTab("tab_behaviors")
        idle()
        var camera = behaviorsVideoCall(main)
        assertTrue(camera.findViewById<View>(R.id.trtc_videocall_end_ll).isShown)
        // The sponsor name is DEVICE with its middle four digits masked: 13900000001 shows as
        // 139****0001.
        assertEquals("139****0001", camera.findViewById<TextView>(R.id.tv_sponsor_user_name).text.toString())
        assertEquals(listOf(me), invitedBy)

        device.accept()
        idle()
        assertEquals(listOf(me), metInCall)
        assertTrue(camera.findViewById<View>(R.id.videocall_bottom_ll).isShown)
        camera.findViewById<View>(R.id.trtc_videocall_floatend_ll).performClick()
        idle()
        // Hanging up from the floating end control ends the call on the device's side and finishes
        // the call screen.
        assertTrue(callEnded && camera.isFinishing)
        started.last().pause().stop().destroy() // the finished screen goes, as the system would take it

        // This second call goes unanswered. Running 30 seconds of looper time lets the screen give
        // up and finish, and the stub then records the device's friendId as not connected.
        camera = behaviorsVideoCall(main)
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertTrue(camera.isFinishing)
        waitFor { stub.notConnected().isNotEmpty() }
        assertEquals(listOf(LoginManager.deviceInfo!!.friendId), stub.notConnected().map { (it["userId"] as Number).toInt() })
    }

    /** The behaviors tab's publish menu's video call: the call screen it opens, which places the call. */
    private fun behaviorsVideoCall(main: MainActivity): CameraActivity {
        // The publish menu is a DialogFragment shown by the behaviors fragment, and the voip row
        // in its dialog starts the call.
        val behaviors = main.supportFragmentManager.fragments.first { it is DeviceBehaviorsFragment }
        click(behaviors.requireView().findViewById(R.id.device_behavior_camera))
        val menu = main.supportFragmentManager.fragments.first { it is DialogFragment } as DialogFragment
        click(menu.dialog!!.findViewById(R.id.fpm_voip_ll))
        return callScreen()
    }

    /** The call screen a video call opened, through TUICalling's call action. */
    private fun callScreen() = open(nextStartedIntent(), CameraActivity::class.java)

    @Test
    fun deviceChoiceCallsThePickedDevice() {
        val device = phoneWithDevice()
        val choice = open(Intent(app, DeviceChoiceTRTCActivity::class.java), DeviceChoiceTRTCActivity::class.java)
        val call = choice.findViewById<View>(R.id.device_choice_to_video_call)
        assertFalse(call.isEnabled)
        val list = choice.findViewById<RecyclerView>(R.id.device_choice_rv)
        // A RecyclerView creates no rows until it is measured and laid out, so firstRow lays the
        // list out at 1080x1920 each time it is called and returns the child at index 0.
        fun firstRow() = list.run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
            getChildAt(0)
        }
        firstRow()
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        assertTrue(call.isEnabled)
        call.performClick()
        assertInvitedAndReject(device)
        // Alpha 1 marks the picked row. After updateDevices reloads the same map no row is picked,
        // and the row drops back to 0.6.
        assertEquals(1f, firstRow().alpha) // the picked device's row is marked
        (list.adapter as DeviceChoiceTrtcAdapter).updateDevices(LoginManager.deviceInfoMap) // reloaded, none marked
        assertEquals(0.6f, firstRow().alpha)
    }

    @Test
    fun videoChatCallsTheTypedUserId() {
        val device = phoneWithDevice()
        val chat = open(Intent(app, VideoChatActivity::class.java), VideoChatActivity::class.java)
        val friendId = LoginManager.deviceInfoMap.valueAt(0).friendId.toString()
        chat.findViewById<EditText>(R.id.trtc_userid_et).setText(friendId)
        // clickLoginIm reads the id from the field, so the text must be set before it runs.
        chat.clickLoginIm(chat.findViewById(R.id.trtc_userid_et))
        callScreen()
        assertInvitedAndReject(device)
    }

    @Test
    fun anAudioCallIsPlacedAsAudioAndNamesTheDeviceWhateverItsListKey() {
        val device = phoneWithDevice()
        // The entry ends up under a different key, so the call screen must find the device by what
        // the entry holds, not by its key.
        LoginManager.deviceInfoMap.apply { put(1, valueAt(0)); removeAt(0) } // as after unbinding the device listed before it
        // The call is placed straight through the shared TUICalling instance with the AUDIO type.
        // The sponsor name check that follows shows the device was still found.
        TUICallingImpl.sharedInstance(app).call(arrayOf(LoginManager.deviceInfoMap.valueAt(0).friendId.toString()), TUICalling.Type.AUDIO)
        val camera = callScreen()
        assertEquals("139****0001", camera.findViewById<TextView>(R.id.tv_sponsor_user_name).text.toString())
        assertInvitedAndReject(device)
        assertEquals(TRTCCalling.TYPE_AUDIO_CALL, invitedType)
    }

    /** The device was invited by the phone's user; it says no, which ends the call. */
    private fun assertInvitedAndReject(device: TRTCCalling) {
        idle()
        // Idling first lets the invitation reach the device's engine before the sponsor list is
        // read.
        assertEquals(listOf(LoginManager.userId), invitedBy)
        device.reject()
        idle()
    }

    @Test
    fun meetingShowsMembersAsTilesSwapsOnTapAndEndsOnExit() {
        val me = imLogin(PHONE)
        val heard = mutableMapOf<String, Boolean>()
        // A second room member whose listener records, for each user id, whether that user's audio
        // is on. This is how the phone user's mic state is observed.
        val member = TRTCCloud().apply {
            setListener(object : TRTCCloudListener() {
                override fun onUserAudioAvailable(userId: String, available: Boolean) { heard[userId] = available }
            })
        }
        val chat = open(Intent(app, ChatActivity::class.java).putExtra("meetingId", 123), ChatActivity::class.java)
        // The member previews its camera and joins room 123, which matches the meetingId extra
        // given to ChatActivity, so it appears as the one tile.
        member.startLocalPreview(true, TXCloudVideoView(app))
        member.enterRoom(TRTCCloudDef.TRTCParams().apply { userId = "30001"; userSig = "s"; strRoomId = "123" },
            TRTCCloudDef.TRTC_APP_SCENE_LIVE)
        idle()
        val small = chat.findViewById<ViewGroup>(R.id.chat_small_ll)
        assertEquals(1, small.childCount)
        // The phone user joins with the mic on. Tapping chat_mic_iv turns it off, which the member
        // hears as false.
        assertEquals(true, heard[me])
        chat.findViewById<View>(R.id.chat_mic_iv).performClick()
        idle()
        assertEquals(false, heard[me])

        val big = chat.findViewById<ViewGroup>(R.id.chat_big_ll)
        val mine = big.findViewById<View>(R.id.trtc_video_view)
        val tileVideo = small.getChildAt(0).findViewById<View>(R.id.trtc_video_view)
        // Tapping a tile swaps it with the big view, so the tile's own video view object moves
        // into chat_big_ll.
        small.getChildAt(0).findViewById<View>(R.id.trtc_video_click_view).performClick()
        assertSame(tileVideo, big.findViewById<View>(R.id.trtc_video_view))
        chat.findViewById<View>(R.id.chat_camera_iv).performClick() // camera off: the own tile shows its mask on top
        idle()
        // After the swap the user's own view is the tile, so its mask is checked there. The big
        // view, now the member's, keeps its mask hidden.
        assertMaskOnTop(small.getChildAt(0) as ViewGroup)
        assertEquals(View.GONE, big.findViewById<View>(R.id.living_avatar_mask_cl).visibility)
        member.exitRoom() // the member in the big view leaves: the user's own view takes it back
        idle()
        assertEquals(0, small.childCount)
        assertSame(mine, big.findViewById<View>(R.id.trtc_video_view))
        // The camera is still off, so the user's own view, back in the big container, still shows
        // its mask on top.
        assertMaskOnTop(big.getChildAt(0) as ViewGroup)

        chat.findViewById<View>(R.id.chat_exit_tv).performClick()
        idle()
        assertTrue(chat.isFinishing)
        // The end of the meeting reaches the stub from a network thread, so the test polls until
        // the stub has the room id.
        waitFor { stub.endedMeetings().isNotEmpty() }
        assertEquals(listOf(123), stub.endedMeetings())
    }

    /** The item's camera-off mask is shown and is its last child, drawn over the video. */
    private fun assertMaskOnTop(item: ViewGroup) {
        // Children are drawn in index order, so the last child is drawn over all the others.
        val top = item.getChildAt(item.childCount - 1)
        assertEquals(R.id.living_avatar_mask_cl, top.id)
        assertEquals(View.VISIBLE, top.visibility)
    }

    @Test
    fun meetingScreenDestroyedWithoutExitLeavesTheRoom() {
        val me = imLogin(PHONE)
        val left = mutableListOf<String>()
        val member = TRTCCloud().apply {
            setListener(object : TRTCCloudListener() {
                override fun onRemoteUserLeaveRoom(userId: String, reason: Int) { left += userId }
            })
        }
        // The member joins before the screen opens, so its listener sees the phone user enter and
        // later leave.
        member.enterRoom(TRTCCloudDef.TRTCParams().apply { userId = "30001"; userSig = "s"; strRoomId = "123" },
            TRTCCloudDef.TRTC_APP_SCENE_LIVE)
        open(Intent(app, ChatActivity::class.java).putExtra("meetingId", 123), ChatActivity::class.java)
        started.last().pause().stop().destroy() // as on a rotation, not finishing
        idle()
        // Destroying the screen alone, without the exit button, must still take the phone user out
        // of the room.
        assertEquals(listOf(me), left)
        member.exitRoom()
    }

    @Test
    fun meetingWithoutARoomSaysSoAndCloses() {
        imLogin(PHONE)
        // No meetingId extra is given, so the screen has no room to join. It finishes at once and
        // shows the toast asserted next.
        val chat = open(Intent(app, ChatActivity::class.java), ChatActivity::class.java)
        assertTrue(chat.isFinishing)
        assertEquals("无效房间", ShadowToast.getTextOfLatestToast())
    }

    private companion object {
        /**
         * PHONE is the phone user's mobile and DEVICE the device account's; both sign in through
         * smsLogin.
         */
        const val PHONE = "13800000001"
        const val DEVICE = "13900000001"
    }
}
