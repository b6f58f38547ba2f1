package com.obdarex.homecamera.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.awaitCall
import com.obdarex.homecamera.bean.Anniversary
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.click
import com.obdarex.homecamera.findView
import com.obdarex.homecamera.nextStartedIntent
import com.obdarex.homecamera.qrcode.ScanResultCallback
import com.obdarex.homecamera.qrcode.ZXingView
import com.obdarex.homecamera.smsLogin
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.homecamera.waitFor
import com.obdarex.stubs.BackendStub
import com.tencent.liteav.ActionImEvent
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    private val stub = BackendStub()
    private val app get() = RuntimeEnvironment.getApplication() as CameraApplication
    private val started = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        CameraApi.baseUrl = stub.baseUrl()
        LoginManager.logout()
        LoginManager.deviceInfo = null
        app.initAfterPrivacy()
    }

    @After
    fun tearDown() {
        started.forEach { it.pause().stop().destroy() }
        stub.stop()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { started.add(it) }

    private fun <T : Activity> openStarted(type: Class<T>): T {
        val intent = nextStartedIntent()
        assertEquals(type.name, intent.component!!.className)
        return open(type, intent).get()
    }

    /** Signs a device up (a device is an account like any other); its user code. */
    private fun signUpDevice(mobile: String): String {
        smsLogin(stub, mobile)
        return LoginManager.autoLoginData!!.info.userCode.toString()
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
        val main = open(MainActivity::class.java).get()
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
        val code = signUpDevice("13800000021")
        signUpBoundTo("13800000020")
        val main = open(MainActivity::class.java).get()
        val search = open(SearchBindDeviceActivity::class.java).get()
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
        val again = open(SearchBindDeviceActivity::class.java).get()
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
        val tips = open(DeviceBindTipsActivity::class.java).get()
        click(tips, R.id.device_bind_tips_confirm)
        val request = shadowOf(tips).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        tips.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(MainActivity::class.java.name, nextStartedIntent().component!!.className)

        var decoded: String? = null
        QrScanActivity.jumpTo(open(MainActivity::class.java).get(), object : ScanResultCallback<String> {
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
        Prefs.putString("last_show_device_sn", device.deviceId)
        val main = open(MainActivity::class.java).get()
        assertEquals("tab_behaviors", main.getCurrentTab())
        val behaviors = main.supportFragmentManager.findFragmentByTag("tab_behaviors")!!.requireView()
        click(laidOut(behaviors.findViewById(R.id.device_behavior_recycler_view)).getChildAt(0).findViewById(R.id.dh_iv))
        val events = EditEvents().also { EventBus.getDefault().register(it) }
        val editController = Robolectric.buildActivity(EditDeviceDataActivity::class.java, nextStartedIntent()).setup().also { started.add(it) }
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
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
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
        click(memorial, R.id.conform_tv)
        waitFor { memorial.isFinishing }
        assertEquals(listOf("结婚纪念日"), infoCard(device.friendId).anniversaryDay!!.map(Anniversary::anniversaryName))
        editController.pause().resume()
        val days = laidOut(findView(edit.findViewById(R.id.memorial_day_ly), RecyclerView::class.java)!!)
        assertEquals(1, days.childCount)
        days.getChildAt(0).findViewById<View>(R.id.delete_tv).performClick()
        waitFor { infoCard(device.friendId).anniversaryDay!!.isEmpty() }
        waitFor { events.count == 4 }
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun ownNicknameIsSavedAndShownAndTheDeviceRemarkIsSaved() {
        signUpDevice("13800000041")
        signUpBoundTo("13800000040", "13800000041")
        val mainController = open(MainActivity::class.java)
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
        val remark = open(EditUserNickActivity::class.java, Intent(app, EditUserNickActivity::class.java).putExtra("isDeviceUpdate", true)).get()
        remark.findViewById<EditText>(R.id.edit_user_nick_et).setText("外婆")
        click(remark, R.id.conform_tv)
        waitFor { remark.isFinishing }
        awaitCall { CameraApi.getBindDeviceList(it) }
        assertEquals("外婆", LoginManager.deviceInfoMap.valueAt(0).fetchNick())
    }
}
