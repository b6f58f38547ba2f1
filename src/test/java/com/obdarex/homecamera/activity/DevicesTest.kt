package com.obdarex.homecamera.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.htsmart.wristband2.WristbandManager
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.AppTest
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.awaitCall
import com.obdarex.homecamera.bean.Anniversary
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.bean.InfoBean
import com.obdarex.homecamera.bean.PublishContentParam
import com.obdarex.homecamera.click
import com.obdarex.homecamera.dialog.BirthdayDialog
import com.obdarex.homecamera.findView
import com.obdarex.homecamera.nextStartedIntent
import com.obdarex.homecamera.qrcode.ScanResultCallback
import com.obdarex.homecamera.qrcode.ZXingView
import com.obdarex.homecamera.smsLogin
import com.obdarex.homecamera.util.InstallWakeUpHelper
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.homecamera.waitFor
import com.obdarex.watch.WatchManager
import com.tencent.liteav.ActionImEvent
import com.tencent.qcloud.tuicore.TUILogin
import java.io.File
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class DevicesTest : AppTest() {

    @Before
    fun setUp() {
        LoginManager.deviceInfo = null
    }

    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { started.add(it) }

    private fun <T : Activity> openStarted(type: Class<T>): T {
        val intent = nextStartedIntent()
        assertEquals(type.name, intent.component!!.className)
        return launch(type, intent).get()
    }

    /** Signs a device up (a device is an account like any other); its account. */
    private fun signUpDevice(mobile: String): InfoBean {
        smsLogin(stub, mobile)
        return LoginManager.autoLoginData!!.info
    }

    /** Signs the user up, bound to the given devices, with the bound-device list fetched. */
    private fun signUpBoundTo(mobile: String, vararg devices: String) {
        smsLogin(stub, mobile)
        devices.forEach { stub.bind(mobile, it) }
        awaitCall { CameraApi.getBindDeviceList(it) }
    }

    private fun infoCard(friendId: Int) = awaitCall { cb ->
        CameraApi.getInfoCard(friendId, { cb.onSuccess(it) }, { m, c -> cb.onError(m, c) })
    } as DeviceInfo

    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun pickItem(position: Int) {
        shadowOf(findView(ShadowDialog.getLatestDialog().window!!.decorView, ListView::class.java)).performItemClick(position)
        ShadowLooper.idleMainLooper()
    }

    /** Sets the date dialog's picker and confirms it (the button under the picker). */
    private fun pickDate(year: Int, month: Int, day: Int) {
        val picker = findView(ShadowDialog.getLatestDialog().window!!.decorView, DatePicker::class.java)!!
        picker.updateDate(year, month, day)
        (picker.parent as ViewGroup).getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun deviceListShowsEachBoundDeviceSelectsOneAndUnbindsOnLongPress() {
        signUpDevice("13800000011")
        signUpDevice("13800000012")
        signUpBoundTo("13800000010", "13800000011", "13800000012")
        val second = LoginManager.deviceInfoMap.valueAt(1)
        Prefs.addToStringSet("new_msg_devices_" + LoginManager.userId, second.friendId.toString())
        val main = launch(MainActivity::class.java).get()
        val list = laidOut(main.findViewById(R.id.dynamic_rv))
        assertEquals(2, list.childCount)
        val cards = (0 until 2).map { list.getChildAt(it) }
        assertEquals(listOf("138****0011", "138****0012"), cards.map { it.findViewById<TextView>(R.id.dynamic_device_name_tv).text.toString() })
        assertEquals(listOf(View.GONE, View.VISIBLE), cards.map { it.findViewById<View>(R.id.dynamic_device_newnsg_view).visibility })

        click(cards[0])
        assertEquals("tab_behaviors", main.getCurrentTab())
        assertEquals(LoginManager.deviceInfoMap.valueAt(0), LoginManager.deviceInfo)
        assertEquals(LoginManager.deviceInfo!!.deviceId, Prefs.getString("last_show_device_sn"))

        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        cards[1].performLongClick()
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.common_dialog_right_tv).performClick()
        waitFor { laidOut(list).childCount == 1 }
        assertEquals("138****0011", list.getChildAt(0).findViewById<TextView>(R.id.dynamic_device_name_tv).text.toString())
        assertEquals(1, (awaitCall { CameraApi.getBindDeviceList(it) } as List<*>).size)

        click(main, R.id.dynamic_bind_device_tv)
        assertEquals(SearchBindDeviceActivity::class.java.name, nextStartedIntent().component!!.className)
    }

    @Test
    fun bindByCodeFindsTheDeviceBindsItAndOpensItsTab() {
        val code = signUpDevice("13800000021").userCode.toString()
        signUpBoundTo("13800000020")
        val main = launch(MainActivity::class.java).get()
        val search = launch(SearchBindDeviceActivity::class.java).get()
        val field = search.findViewById<EditText>(R.id.search_bind_device_et)
        field.setText(if (code == "999999") "888888" else "999999")
        click(search, R.id.search_bind_device_search_tv)
        waitFor { ShadowToast.getTextOfLatestToast() == "没有搜索到设备" }

        field.setText(" $code ")
        click(search, R.id.search_bind_device_search_tv)
        waitFor { search.findViewById<View>(R.id.search_bind_device_result_ll).visibility == View.VISIBLE }
        assertEquals("138****0021", search.findViewById<TextView>(R.id.search_bind_device_nick_tv).text.toString())
        assertEquals(code, search.findViewById<TextView>(R.id.search_bind_device_id_iv).text.toString())
        assertEquals("立即绑定", search.findViewById<TextView>(R.id.search_bind_device_bind_tv).text.toString())
        click(search, R.id.search_bind_device_bind_tv)
        waitFor { main.getCurrentTab() == "tab_behaviors" }
        assertTrue(search.isFinishing)
        assertEquals("138****0021", LoginManager.deviceInfo!!.friendNick)

        main.onBackPressed()
        LoginManager.deviceInfo = null
        val again = launch(SearchBindDeviceActivity::class.java).get()
        again.findViewById<EditText>(R.id.search_bind_device_et).setText(code)
        click(again, R.id.search_bind_device_search_tv)
        waitFor { again.findViewById<TextView>(R.id.search_bind_device_bind_tv).text == "已绑定 查看动态" }
        click(again, R.id.search_bind_device_bind_tv)
        assertEquals("tab_behaviors", main.getCurrentTab())
        assertEquals("138****0021", LoginManager.deviceInfo!!.friendNick)
        assertEquals(1, LoginManager.deviceInfoMap.size())
    }

    @Test
    fun bindTipsAskForPermissionsThenOpenMainAndQrScanHandsTheDecodedTextOn() {
        val tips = launch(DeviceBindTipsActivity::class.java).get()
        click(tips, R.id.device_bind_tips_confirm)
        val request = shadowOf(tips).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        tips.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(MainActivity::class.java.name, nextStartedIntent().component!!.className)

        var decoded: String? = null
        QrScanActivity.jumpTo(launch(MainActivity::class.java).get(), object : ScanResultCallback<String> {
            override fun onSuccess(result: String) { decoded = result }
            override fun onError(code: Int, message: String) {}
        })
        val scan = openStarted(QrScanActivity::class.java)
        val camera = ReflectionHelpers.getField<Camera>(scan.findViewById<ZXingView>(R.id.zxingview), "camera")
        // a 640x480 preview frame (NV21: luma, then chroma) on a white wall holding the code
        val frame = ByteArray(640 * 480 * 3 / 2) { if (it < 640 * 480) -1 else -128 }
        val code = QRCodeWriter().encode("https://invite.example/?code=10001", BarcodeFormat.QR_CODE, 300, 300)
        for (y in 0 until 300) for (x in 0 until 300) if (code[x, y]) frame[(y + 90) * 640 + x + 170] = 0
        shadowOf(camera).invokePreviewCallback(frame)
        waitFor { decoded != null }
        assertEquals("https://invite.example/?code=10001", decoded)
        assertTrue(scan.isFinishing)
    }

    class EditEvents {
        var count = 0

        @Subscribe
        fun onEvent(event: ActionImEvent) {
            if (event.type == ActionImEvent.ActionType.TYPE_INFO_EDIT_SUCC) count++
        }
    }

    @Test
    fun infoCardEditsAreSentReadBackAndAnnounced() {
        signUpDevice("13800000031")
        signUpBoundTo("13800000030", "13800000031")
        val device = LoginManager.deviceInfoMap.valueAt(0)
        val events = EditEvents().also { EventBus.getDefault().register(it) }
        val editController = openInfoCard(device)
        val edit = editController.get()

        click(edit, R.id.blood_type_ly)
        pickItem(3)
        waitFor { infoCard(device.friendId).bloodType == "AB型" }
        waitFor { edit.findViewById<TextView>(R.id.blood_type_tv).text == "AB型" }

        click(edit, R.id.birthday_ly)
        pickDate(1950, 0, 2)
        waitFor { edit.findViewById<TextView>(R.id.birthday_tv).text.isNotEmpty() }
        assertTrue(edit.findViewById<TextView>(R.id.birthday_tv).text.startsWith("1950-01-02"))
        assertEquals(LoginManager.deviceInfo!!.birthday, infoCard(device.friendId).birthday)

        click(edit, R.id.behavior_header_bg_iv)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        pickItem(1)
        val photo = File(app.cacheDir, "wall.jpg")
        photo.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia().apply { path = photo.path; compressPath = photo.path }))
        waitFor { infoCard(device.friendId).backgroundImgUrl?.startsWith(stub.baseUrl() + "/files/") == true }

        click(edit, R.id.add_memorial_day_ly)
        val memorial = openStarted(EditMemorialDayActivity::class.java)
        memorial.findViewById<EditText>(R.id.title_tv).setText("结婚纪念日")
        click(memorial, R.id.time_ly)
        pickDate(2000, 4, 20)
        CameraApi.baseUrl = "http://127.0.0.1:1" // the first save fails: said so, nothing kept, the page stays
        click(memorial, R.id.conform_tv)
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("保存失败") == true }
        assertTrue(!memorial.isFinishing && LoginManager.deviceInfo!!.anniversaryDay.isNullOrEmpty())
        CameraApi.baseUrl = stub.baseUrl()
        click(memorial, R.id.conform_tv)
        waitFor { memorial.isFinishing }
        assertEquals(listOf("结婚纪念日"), infoCard(device.friendId).anniversaryDay!!.map(Anniversary::anniversaryName))
        waitFor { events.count == 3 }
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun birthdayRowWithNoDeviceInfoOpensTheDatePicker() {
        val edit = launch(EditDeviceDataActivity::class.java).get()
        click(edit, R.id.birthday_ly)
        assertTrue(ShadowDialog.getLatestDialog().let { it is BirthdayDialog && it.isShowing })
    }

    /** Opens the device's tab and, from its header, its info card. */
    private fun openInfoCard(device: DeviceInfo): ActivityController<EditDeviceDataActivity> {
        Prefs.putString("last_show_device_sn", device.deviceId)
        val main = launch(MainActivity::class.java).get()
        assertEquals("tab_behaviors", main.getCurrentTab())
        val behaviors = main.supportFragmentManager.findFragmentByTag("tab_behaviors")!!.requireView()
        click(laidOut(behaviors.findViewById(R.id.device_behavior_recycler_view)).getChildAt(0).findViewById(R.id.dh_iv))
        return launch(EditDeviceDataActivity::class.java, nextStartedIntent())
    }

    private fun touch(view: View, action: Int, time: Long, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0))
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun anAnniversaryRowSlidOpenUncoversItsDeleteWhichDeletesIt() {
        signUpDevice("13800000032")
        signUpBoundTo("13800000030", "13800000032")
        val device = LoginManager.deviceInfoMap.valueAt(0)
        LoginManager.deviceInfo = device
        val days = listOf(Anniversary("结婚纪念日", 958780800000), Anniversary("生日", 631152000000))
        awaitCall { cb -> CameraApi.editInfoCard(6, days, { cb.onSuccess(it) }, { m, c -> cb.onError(m, c) }) }
        awaitCall { CameraApi.getBindDeviceList(it) }
        val list = laidOut(findView(openInfoCard(LoginManager.deviceInfoMap.valueAt(0)).get().findViewById(R.id.memorial_day_ly), RecyclerView::class.java)!!)
        waitFor { laidOut(list).childCount == 2 }
        assertEquals(list.getChildAt(0).height, list.getChildAt(1).top)

        val row = list.getChildAt(0)
        val slide = row.findViewById<View>(R.id.slide_itemView)
        val delete = row.findViewById<View>(R.id.delete_tv)
        val y = row.top + slide.height / 2f
        touch(list, MotionEvent.ACTION_DOWN, 0, 1000f, y)
        for (step in 1..20) touch(list, MotionEvent.ACTION_MOVE, step * 50L, 1000f - minOf(step, 15) * 40, y) // held still at the end
        touch(list, MotionEvent.ACTION_UP, 1050, 400f, y)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        touch(list, MotionEvent.ACTION_MOVE, 1100, 400f, y) // a frame after the let-go
        assertTrue(slide.translationX < 0 && slide.x + slide.width <= delete.left)

        val (tapX, tapY) = (delete.left + delete.width / 2f) to (row.top + delete.top + delete.height / 2f)
        fun tapDelete(time: Long) {
            touch(list, MotionEvent.ACTION_DOWN, time, tapX, tapY)
            touch(list, MotionEvent.ACTION_UP, time + 50, tapX, tapY)
            ShadowLooper.idleMainLooper()
        }
        CameraApi.baseUrl = "http://127.0.0.1:1" // a delete that fails keeps both entries
        tapDelete(2000)
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("修改信息失败") == true }
        assertEquals(2, LoginManager.deviceInfo!!.anniversaryDay!!.size)
        CameraApi.baseUrl = stub.baseUrl()
        tapDelete(3000)
        waitFor { infoCard(device.friendId).anniversaryDay!!.map(Anniversary::anniversaryName) == listOf("生日") }
        waitFor { laidOut(list).childCount == 1 }
        assertEquals("生日", list.getChildAt(0).findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals(0f, list.getChildAt(0).findViewById<View>(R.id.slide_itemView).translationX)
    }

    @Test
    fun ownNicknameIsSavedAndShownAndTheDeviceRemarkIsSaved() {
        signUpDevice("13800000041")
        signUpBoundTo("13800000040", "13800000041")
        val mainController = launch(MainActivity::class.java)
        val main = mainController.get()
        click(main, R.id.main_tab_setting_ll)
        val setting = main.supportFragmentManager.findFragmentByTag("tab_setting")!!.requireView()
        click(setting.findViewById(R.id.setting_nick_edit_iv))
        val nick = openStarted(EditUserNickActivity::class.java)
        click(nick, R.id.conform_tv)
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast())
        nick.findViewById<EditText>(R.id.edit_user_nick_et).setText("小红")
        click(nick, R.id.conform_tv)
        waitFor { nick.isFinishing }
        assertEquals("小红", LoginManager.getUserName())
        mainController.pause().resume()
        assertEquals("小红", setting.findViewById<TextView>(R.id.tv_user_name).text.toString())

        LoginManager.deviceInfo = LoginManager.deviceInfoMap.valueAt(0)
        val remark = launch(EditUserNickActivity::class.java, Intent(app, EditUserNickActivity::class.java).putExtra("isDeviceUpdate", true)).get()
        remark.findViewById<EditText>(R.id.edit_user_nick_et).setText("外婆")
        click(remark, R.id.conform_tv)
        waitFor { remark.isFinishing }
        awaitCall { CameraApi.getBindDeviceList(it) }
        assertEquals("外婆", LoginManager.deviceInfoMap.valueAt(0).fetchNick())
    }

    /** Opens an invite link: the launcher takes its wake-up data, then Main comes back to the front. */
    private fun openLink(main: ActivityController<MainActivity>, json: String) {
        launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://open.example/?" + Uri.encode(json))))
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        main.pause().resume()
    }

    private fun awaitDialog(rightText: String): Dialog {
        waitFor { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<TextView>(R.id.common_dialog_right_tv).text == rightText } == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun dialogText(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    /** Logs the user in to IM, as the app does after login. */
    private fun imLogin() {
        app.onLoggedIn()
        waitFor { TUILogin.getUserId() == LoginManager.userId }
    }

    /** Does what [other] does from its own client, then the user's session is back. */
    private fun actAs(other: String, me: String, action: () -> Unit) {
        smsLogin(stub, other)
        action()
        smsLogin(stub, me)
    }

    @Test
    fun familyInviteLinkEntersABoundInviterSaysWhenAlreadyThereAndBindsANewOne() {
        val boundUid = signUpDevice("13800000051").uid
        val freshUid = signUpDevice("13800000052").uid
        signUpBoundTo("13800000050", "13800000051")
        val main = launch(MainActivity::class.java)
        openLink(main, """{"bus":"1","code":"$boundUid"}""")
        val enter = awaitDialog("进入")
        assertEquals("138****0051邀请您加入家庭", dialogText(enter, R.id.common_dialog_title_tv))
        enter.findViewById<View>(R.id.common_dialog_right_tv).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("tab_behaviors", main.get().getCurrentTab())
        assertEquals(boundUid, LoginManager.deviceInfo!!.friendId)

        openLink(main, """{"bus":"1","code":"$boundUid"}""")
        waitFor { ShadowToast.getTextOfLatestToast() == "您已在 138****0051 的空间了。" }

        openLink(main, """{"bus":"1","code":"$freshUid"}""")
        awaitDialog("接受").findViewById<View>(R.id.common_dialog_right_tv).performClick()
        waitFor { LoginManager.deviceInfo!!.friendId == freshUid }
        ShadowLooper.idleMainLooper()
        assertEquals("tab_behaviors", main.get().getCurrentTab())
        assertEquals(2, LoginManager.deviceInfoMap.size())
    }

    @Test
    fun watchMacInALinkIsHandledOnceSoItsWatchStaysConnected() {
        val mac = "C4:7C:8D:6A:11:08"
        signUpDevice("13800000081")
        stub.addWatch(mac, "13800000081")
        signUpBoundTo("13800000080", "13800000081")
        imLogin()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        WristbandManager.simulate(mac, "W2", null)
        try {
            val main = launch(MainActivity::class.java)
            openLink(main, """{"mac":"$mac"}""")
            val bind = awaitDialog("接受")
            assertEquals("是否绑定手表？", dialogText(bind, R.id.common_dialog_content_tv))
            bind.findViewById<View>(R.id.common_dialog_right_tv).performClick()
            waitFor { WristbandManager.isConnected() && Prefs.getString(WatchManager.getSaveKey()).isNotEmpty() }
            main.pause().resume()
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            Thread.sleep(500)
            ShadowLooper.idleMainLooper()
            assertEquals(null, InstallWakeUpHelper.getParamFromCache("mac", InstallWakeUpHelper.wakeUpCacheKey))
            assertTrue(WristbandManager.isConnected())
        } finally {
            WristbandManager.simulate(null, null, null)
            Prefs.removeKeys(WatchManager.getSaveKey()) // Prefs outlive the test: the next Main would reconnect
        }
    }

    @Test
    fun heHuanInviteLinkJoinsTheFamilyAndRemovalFromItShowsTheNotice() {
        signUpDevice("13800000061")
        val code = stub.hhFamilyInvite("13800000061")
        signUpBoundTo("13800000060")
        imLogin()
        val main = launch(MainActivity::class.java)
        openLink(main, """{"bus":"2","code":"${if (code == 100000) 100001 else 100000}"}""")
        waitFor { InstallWakeUpHelper.getParamFromCache("code", InstallWakeUpHelper.wakeUpCacheKey) == null }
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing)

        openLink(main, """{"bus":"2","code":"$code"}""")
        val invite = awaitDialog("接受")
        assertEquals("138****0061", dialogText(invite, R.id.common_dialog_title_tv))
        invite.findViewById<View>(R.id.common_dialog_right_tv).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "加入成功" }

        stub.removeFromHhFamily("13800000061", "13800000060")
        val notice = awaitDialog("确认")
        assertEquals("您已被移出138****0061的家庭", dialogText(notice, R.id.common_dialog_content_tv))
        assertEquals(View.GONE, notice.findViewById<View>(R.id.common_dialog_left_tv).visibility)
    }

    @Test
    fun aPostsDotShowsAsItsMessageArrivesAndIsGoneOnceItsDeviceWasOpened() {
        signUpDevice("13800000091")
        signUpBoundTo("13800000090", "13800000091")
        imLogin()
        val posting = LoginManager.deviceInfoMap.valueAt(0)
        val main = launch(MainActivity::class.java).get()
        val list = main.findViewById<RecyclerView>(R.id.dynamic_rv)
        fun dot() = laidOut(list).getChildAt(0).findViewById<View>(R.id.dynamic_device_newnsg_view).visibility
        assertEquals(View.GONE, dot())
        actAs("13800000091", LoginManager.getMobile()!!) {
            awaitCall { cb -> CameraApi.publishContent(PublishContentParam("你好").apply { deviceUid = posting.friendId }, { cb.onSuccess(it) }, { m, c -> cb.onError(m, c) }) }
        }
        waitFor { dot() == View.VISIBLE }

        click(list.getChildAt(0))
        assertEquals("tab_behaviors", main.getCurrentTab())
        waitFor { Prefs.getStringSet("new_msg_devices_" + LoginManager.userId).isEmpty() }
        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, dot())
    }

    @Test
    fun bindingChangesReloadTheDevicesKeepingOrDroppingTheShownOne() {
        listOf("13800000071", "13800000072", "13800000073").forEach { signUpDevice(it) }
        signUpBoundTo("13800000070", "13800000071", "13800000072", "13800000073")
        imLogin()
        val shown = LoginManager.deviceInfoMap.valueAt(0)
        Prefs.putString("last_show_device_sn", shown.deviceId)
        val main = launch(MainActivity::class.java).get()
        val me = LoginManager.getMobile()!!

        val myUid = LoginManager.userId!!.toInt()
        fun unbindFrom(device: String) = actAs(device, me) {
            awaitCall { cb -> CameraApi.deleteContacts(myUid, device, { cb.onSuccess(it) }, { m, c -> cb.onError(m, c) }) }
        }
        unbindFrom("13800000073")
        // the shown device is still bound: its entry in the reloaded list stays shown
        waitFor { LoginManager.deviceInfoMap.size() == 2 && LoginManager.deviceInfo === LoginManager.deviceInfoMap.valueAt(0) }
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        assertEquals("tab_behaviors", main.getCurrentTab())
        assertEquals(shown.deviceId, LoginManager.deviceInfo!!.deviceId)

        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        val list = laidOut(main.findViewById(R.id.dynamic_rv))
        assertEquals(2, list.childCount)

        click(list.getChildAt(0))
        assertEquals("tab_behaviors", main.getCurrentTab())
        unbindFrom("13800000071")
        waitFor { LoginManager.deviceInfo == null && main.getCurrentTab() == "tab_dynamic" }
        waitFor { laidOut(list).childCount == 1 }
    }
}
