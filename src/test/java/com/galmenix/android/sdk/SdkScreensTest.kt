/*
 * Robolectric tests that drive the SDK's screens and dialogs against SdkServerStub, whose base URL
 * replaces AppConfig.serverUrl. Each test gets its own stub, with user ut-1 logged in before the
 * test body runs, and stops it afterwards. Network replies arrive on other threads, so tests wait
 * with until, which polls a condition while advancing the paused main looper. layout gives lists
 * and pagers a fixed 1080 by 1920 size so their child views exist before getChildAt. Tests that
 * need an unreachable server point AppConfig at a stub that has already been stopped.
 */
package com.galmenix.android.sdk

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galmenix.android.sdk.bridge.JsBridge
import com.galmenix.android.sdk.c.LoginCallback
import com.galmenix.android.sdk.config.AppConfig
import com.galmenix.android.sdk.config.HHSDKOptions
import com.galmenix.android.sdk.model.HHCaseImageModel
import com.galmenix.android.sdk.model.HHCallInfo
import com.galmenix.android.sdk.module.SDKRoute
import com.galmenix.android.sdk.base.user.UserManager
import com.galmenix.android.sdk.module.account.HHUserExtra
import com.galmenix.android.sdk.module.account.HHUserPro
import com.galmenix.android.sdk.module.account.VipRight
import com.galmenix.android.sdk.module.activate.ActivateAct
import com.galmenix.android.sdk.module.browser.HHBrowserAct
import com.galmenix.android.sdk.module.call.widget.CallDialog
import com.galmenix.android.sdk.module.call.widget.CallWidgetListener
import com.galmenix.android.sdk.module.drug.UpdateCountAct
import com.galmenix.android.sdk.module.drug.rx.RxData
import com.galmenix.android.sdk.module.home.right.FuncItemInfo
import com.galmenix.android.sdk.module.home.right.MoreFuncDialog
import com.galmenix.android.sdk.module.medicRecord.PhotoBrowserAct
import com.galmenix.android.sdk.module.medicRecord.UploadList
import com.galmenix.android.sdk.module.medicRecord.UploadListAct
import com.galmenix.android.sdk.module.member.data.HHMembersDC
import com.galmenix.android.sdk.module.protocol.data.ProtocolDC
import com.galmenix.android.sdk.module.protocol.widget.ProtocolDialog
import com.galmenix.android.sdk.module.realname.widget.RealNameDialog
import com.galmenix.android.sdk.module.setting.SettingAct
import com.galmenix.android.sdk.module.uploader.HHUploadResponse
import com.galmenix.android.sdk.module.uploader.UploadListener
import com.galmenix.android.sdk.module.uploader.UploadManager
import com.galmenix.android.sdk.module.verify.widget.FaceConfirmView
import com.galmenix.android.sdk.uikit.widget.gesturesview.views.GestureImageView
import com.galmenix.android.sdk.video.chat.RtcVideoAct
import com.obdarex.homecamera.activity.CameraApplication
import com.obdarex.stubs.SdkServerStub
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Runs the main looper (and its clock) until cond holds; replies come from OkHttp's threads. */
fun until(cond: () -> Boolean) {
    // A ten-second deadline; the assertion fails the test instead of letting a lost reply hang it.
    val end = System.currentTimeMillis() + 10000
    while (!cond()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        // Each round sleeps so background threads can post their results, then runs the
        // main-looper tasks due within the next 10 ms of looper time, which also lets delayed
        // posts come due.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}

fun layout(view: View) {
    // Exact specs of 1080 by 1920 force a full measure; without a layout pass, RecyclerView and
    // ViewPager have no child views to fetch.
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, 1920)
}

@Config(application = CameraApplication::class)
@RunWith(RobolectricTestRunner::class)
class SdkScreensTest {
    /**
     * JUnit makes a new instance per test, so every test gets a fresh server, which tearDown
     * stops.
     */
    private val sdk = SdkServerStub()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The server URL, the user and the init must all be in place before login, which answers
        // asynchronously.
        AppConfig.serverUrl = sdk.baseUrl()
        sdk.addUser("ut-1", "13800000001")
        HHDoctor.init(app, HHSDKOptions("pid-1"))
        var loggedIn = false
        HHDoctor.login(app, "ut-1", object : LoginCallback {
            override fun onSuccess() { loggedIn = true }
            override fun onError(message: String?) {}
        })
        // A login error leaves loggedIn false, so setUp fails on the until timeout.
        until { loggedIn }
    }

    @After
    fun tearDown() = sdk.stop()

    /**
     * A bare AppCompatActivity taken through create, start and resume, used to host dialogs and to
     * start screens from.
     */
    private fun host() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun <T> startedFrom(intent: Intent, type: Class<T>): T where T : android.app.Activity {
        // Checks the target class first, so a wrong screen fails here with both names instead of
        // later; the activity is then built from the same intent.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun settingsListTheVipStatusAndTheServersEntriesAndOpenActivation() {
        val settings = Robolectric.buildActivity(SettingAct::class.java).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.recycler)
        // VIP, section, records, section, activation code, and the orders and addresses the
        // server's config adds
        until { list.adapter!!.itemCount == 7 }
        // Laid out only after the count is reached, so all seven rows exist as children.
        layout(list)
        assertEquals("没有开通会员", list.getChildAt(0).findViewById<TextView>(R.id.sub_title).text.toString())
        assertEquals("激活码", list.getChildAt(4).findViewById<TextView>(R.id.item_name).text.toString())
        // Row 4 is the activation entry, and its click must start ActivateAct.
        list.getChildAt(4).performClick()
        startedFrom(shadowOf(settings).nextStartedActivity, ActivateAct::class.java)
    }

    @Test
    fun aTypedActivationCodeIsSentAndTheServerRefusesIt() {
        val act = Robolectric.buildActivity(ActivateAct::class.java).setup().get()
        // Lets tasks the screen scheduled in its first 400 ms run before the code is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // Nothing is clicked: typing alone is expected to send the code, and the refusal shows in
        // the error tip.
        act.findViewById<EditText>(R.id.code).setText("ABC123")
        val tips = act.findViewById<TextView>(R.id.error_tips)
        until { tips.visibility == View.VISIBLE }
        assertEquals("激活码无效", tips.text.toString())
    }

    @Test
    fun aCopiedCodeWaitsForTheButtonAndAShortenedOneIsNotSent() {
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = "A1b2C3"
        // The clipboard was filled before this creation, so the screen can pick the code up at
        // start-up.
        val act = Robolectric.buildActivity(ActivateAct::class.java).setup().get()
        val code = act.findViewById<EditText>(R.id.code)
        val submit = act.findViewById<Button>(R.id.hh_submit_btn)
        assertEquals("A1b2C3", code.text.toString())
        assertEquals(View.VISIBLE, submit.visibility)
        // One character short, so the click must toast the length tip instead of sending.
        code.setText("A1b2C")
        submit.performClick()
        assertEquals(act.getString(R.string.hh_activate_length_tip), ShadowToast.getTextOfLatestToast())
        // Waiting longer than the previous test's 400 ms and still seeing no error tip is taken as
        // proof that the shortened code was never sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, act.findViewById<View>(R.id.error_tips).visibility)
    }

    @Test
    fun updateCountChangesTheOrderOnTheServerAndOpensThePrescription() {
        // The stub starts the order at a count of 1, so seeing 3 later proves the update request
        // arrived.
        sdk.addDrugOrder("d1", 1)
        val host = host()
        UpdateCountAct.start(host, RxData().apply { mDrugCount = 3; mBtnStr = "确认修改"; mDrugOrderId = "d1"; mMessageId = "m1" })
        val act = startedFrom(shadowOf(host).nextStartedActivity, UpdateCountAct::class.java)
        val button = act.findViewById<Button>(R.id.add_btn)
        // The button text joins the count with a unit and mBtnStr.
        assertEquals("3盒 确认修改", button.text.toString())
        button.performClick()
        // The prescription opens only after the server answers, so the count is checked once a
        // start is pending.
        until { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(3, sdk.drugCount("d1"))
        val ele = shadowOf(act).nextStartedActivity
        assertEquals(HHBrowserAct::class.java.name, ele.component!!.className)
        assertEquals(sdk.baseUrl() + "/hhsdk/#/pages/drug/ele?drugOrderId=d1", ele.getStringExtra("URL"))
    }

    @Test
    fun theBrowserLoadsSdkPagesWithTheBridgeAndFollowsHhdoctorLinks() {
        // Started from the application context, so the intent lands on the application's shadow.
        SDKRoute.browser(app, "会员", sdk.baseUrl() + "/hhsdk/#/pages/vip/buy")
        val act = startedFrom(shadowOf(app).nextStartedActivity, HHBrowserAct::class.java)
        val web = act.findViewById<WebView>(R.id.webView)
        val page = shadowOf(web).lastLoadedUrl
        // The loaded URL keeps the given page and gains a query carrying the logged-in user's
        // token.
        assertTrue(page, page.startsWith(sdk.baseUrl() + "/hhsdk/#/pages/vip/buy?") && page.contains("userToken=ut-1"))
        assertTrue(shadowOf(web).getJavascriptInterface("android") is JsBridge)
        val client = shadowOf(web).webViewClient
        // Ordinary URLs stay in the WebView; hhdoctor links are taken over and turned into an
        // hh301 intent limited to this package.
        assertFalse(client.shouldOverrideUrlLoading(web, sdk.baseUrl() + "/other"))
        assertTrue(client.shouldOverrideUrlLoading(web, "hhdoctor://vipSelect"))
        val vip = shadowOf(act).nextStartedActivity
        assertEquals("hh301://vip_select", vip.dataString)
        assertEquals(app.packageName, vip.`package`)
        // a consultation for a user who has not proved who they are starts with face verification
        sdk.addUser("ut-2", "13800000002")
        // This needs a server round trip, hence the wait below.
        client.shouldOverrideUrlLoading(web, "hhdoctor://call?callType=expert&userToken=ut-2")
        until { shadowOf(act).peekNextStartedActivity() != null }
        val verify = startedFrom(shadowOf(act).nextStartedActivity, HHBrowserAct::class.java)
        assertEquals(View.VISIBLE, verify.findViewById<View>(R.id.hh_face_verify).visibility)
        // The requested call type travels with the verification screen.
        assertEquals("expert", verify.intent.getStringExtra("next.call.service.type"))
    }

    @Test
    fun theUploadListShowsProgressRetriesAFailedUploadAndOpensThePhoto() {
        // A 4096-byte photo and a 16-byte video; only the video item carries an s3key.
        val photo = File(app.cacheDir, "case.jpg").apply { writeBytes(ByteArray(4096)) }
        val video = File(app.cacheDir, "case.mp4").apply { writeBytes(ByteArray(16)) }
        val images = UploadList(arrayListOf(HHCaseImageModel().apply { imageurl = photo.path },
            HHCaseImageModel().apply { imageurl = video.path; s3key = "k1" }))
        val act = Robolectric.buildActivity(UploadListAct::class.java, Intent(app, UploadListAct::class.java).putExtra("images", images)).setup().get()
        val grid = act.findViewById<RecyclerView>(R.id.recycler)
        AppConfig.serverUrl = SdkServerStub().apply { stop() }.baseUrl() // the server is out of reach at first
        UploadManager.getInstance().upload(act, "o1", photo.path)
        // Lays the grid out again on every call, so the returned view reflects the latest binding.
        fun item(i: Int, id: Int): View { layout(grid); return grid.getChildAt(i).findViewById(id) }
        until { item(0, R.id.error_tips).visibility == View.VISIBLE }
        // While the photo fails, the video item shows its video badge and status.
        assertEquals(View.VISIBLE, item(1, R.id.iv_upload_video).visibility)
        assertEquals(View.VISIBLE, item(1, R.id.status_layout).visibility)
        AppConfig.serverUrl = sdk.baseUrl()
        // Clicking the failure tip retries the upload, now against the live server.
        item(0, R.id.error_tips).performClick()
        until { item(0, R.id.status_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, item(0, R.id.error_tips).visibility)
        // Success hides both the failure tip and the progress bar.
        assertEquals(View.GONE, item(0, R.id.progress).visibility)
        item(0, R.id.status_layout).performClick()
        val browser = startedFrom(shadowOf(act).nextStartedActivity, PhotoBrowserAct::class.java)
        // Only the photo is counted, although the list holds two items.
        assertEquals("1/1", browser.findViewById<TextView>(R.id.number).text.toString())
    }

    @Test
    fun anUploadListTheSystemDestroysHearsNoMoreUploads() {
        val photo = File(app.cacheDir, "case.jpg").apply { writeBytes(ByteArray(4096)) }
        val images = UploadList(arrayListOf(HHCaseImageModel().apply { imageurl = photo.path }))
        // Keeps the controller so the lifecycle can be driven by hand.
        val screen = Robolectric.buildActivity(UploadListAct::class.java, Intent(app, UploadListAct::class.java).putExtra("images", images)).setup()
        var changes = 0
        screen.get().findViewById<RecyclerView>(R.id.recycler).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes++ }
        })
        screen.pause().stop().destroy() // reclaimed, not finished
        var failed = false
        // Tells the test when the upload has finished failing, so the change count is read only
        // afterwards.
        val probe = object : UploadListener {
            override fun onUploadSuccess(resp: HHUploadResponse?) {}
            override fun onUploadError(error: String?, filePath: String?) { failed = true }
            override fun onUploadProgress(progress: Int, filePath: String?) {}
        }
        UploadManager.getInstance().addListener(probe)
        AppConfig.serverUrl = SdkServerStub().apply { stop() }.baseUrl()
        UploadManager.getInstance().upload(app, "o1", photo.path)
        until { failed }
        UploadManager.getInstance().removeListener(probe)
        // The destroyed screen's adapter saw no change at all from that upload.
        assertEquals(0, changes)
    }

    @Test
    fun thePhotoBrowserPagesCountsAndRotates() {
        // Opens at index 1 of two, so the counter starts at 2/2.
        PhotoBrowserAct.show(app, arrayListOf(com.galmenix.android.sdk.module.medicRecord.PhotoItem("a.jpg"),
            com.galmenix.android.sdk.module.medicRecord.PhotoItem("b.jpg")), 1)
        val act = startedFrom(shadowOf(app).nextStartedActivity, PhotoBrowserAct::class.java)
        val number = act.findViewById<TextView>(R.id.number)
        assertEquals("2/2", number.text.toString())
        val pager = act.findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = 0
        // Changing the page updates the counter without any looper run.
        assertEquals("1/2", number.text.toString())
        layout(pager)
        val page = pager.getChildAt(0)
        page.findViewById<ImageView>(R.id.rotate).performClick()
        // One rotate tap turns the image -90 degrees, within 0.1.
        assertEquals(-90f, page.findViewById<GestureImageView>(R.id.photo_full_image).controller.state.rotation, 0.1f)
    }

    /**
     * Loads the members from the server and waits for the callback, so mData is filled on return.
     */
    private fun members(host: Context): HHMembersDC {
        val dc = HHMembersDC(host)
        var done = false
        dc.getMembers { _, _ -> done = true }
        until { done }
        return dc
    }

    @Test
    fun theCallDialogPicksAMemberAndCallsOnlyWithTheProtocolTicked() {
        sdk.addMember("ut-1", "父亲", "张三", "110105195001010039")
        val host = host()
        val members = members(host).mData
        var picked: HHUserPro? = null
        CallDialog.openWithListener(host, members) { picked = it }
        val pick = ShadowDialog.getLatestDialog()
        val pickList = pick.findViewById<RecyclerView>(R.id.members)
        layout(pickList)
        // Two rows although one member was added; row 1 is that member, as the relation check
        // shows.
        assertEquals(2, pickList.adapter!!.itemCount)
        pickList.getChildAt(1).performClick()
        assertEquals("父亲", picked!!.relation)

        val events = mutableListOf<String>()
        // Only onCallFailed and onCallCreated are recorded; the other callbacks ignore their
        // calls.
        CallDialog.openWithCallback(host, members, object : CallWidgetListener {
            override fun onAccepted() {}
            override fun onRinging() {}
            override fun c() {}
            override fun onCallEnded() {}
            override fun e() {}
            override fun onCallUnanswered() {}
            override fun g() {}
            override fun a(code: Int) {}
            override fun onCallFailed(message: String?) { events.add(message!!) }
            override fun b(message: String?) {}
            override fun onCallCreated(info: HHCallInfo?) { events.add("order") }
        })
        val call = ShadowDialog.getLatestDialog()
        val list = call.findViewById<RecyclerView>(R.id.members)
        layout(list)
        list.getChildAt(1).performClick()
        // Without the protocol ticked, picking a member only toasts the protocol alert, and no
        // event fires.
        assertEquals(app.getString(R.string.hh_call_protocol_alert), ShadowToast.getTextOfLatestToast())
        assertTrue(events.isEmpty())
        call.findViewById<View>(R.id.check_protocol).performClick()
        list.getChildAt(1).performClick()
        // handed on to the call: the server makes the order and the call screen opens
        until { events == listOf("order") }
        assertEquals(RtcVideoAct::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun aMoreFunctionEntryAsksForTheRealNameFirstThenOpensItsPage() {
        val host = host()
        // The rule JSON sets isNeedAuth, so opening the entry first asks for the real name.
        val right = VipRight().apply {
            title = "报告解读"; icon2 = sdk.baseUrl() + "/icon.png"; serviceType = "report"; productRightStatus = "normal"
            forwardUrl = sdk.baseUrl() + "/hhsdk/#/pages/report"; rule = """{"isCall":false,"isNeedAuth":true}"""
        }
        assertTrue(right.canShowInMoreFunction())
        val item = FuncItemInfo.fromVipRight(right, null)
        var clicked = -1
        val sheet = MoreFuncDialog(host).setFuncList(listOf(item)) { _, _, position -> clicked = position }
        sheet.show()
        val grid = sheet.findViewById<RecyclerView>(R.id.hh_sdk_more_list)
        layout(grid)
        assertEquals("报告解读", grid.getChildAt(0).findViewById<TextView>(R.id.hh_sdk_title).text.toString())
        grid.getChildAt(0).performClick()
        // The sheet only reports the clicked position; opening the entry is a separate step,
        // attachContext.
        assertEquals(0, clicked)

        // ut-1 has no real name yet, so this shows RealNameDialog instead of the page.
        item.attachContext(host)
        until { ShadowDialog.getLatestDialog() is RealNameDialog }
        val form = ShadowDialog.getLatestDialog()
        val submit = form.findViewById<Button>(R.id.hh_submit_btn)
        // An empty form is refused with the name tip.
        submit.performClick()
        val tip = form.findViewById<TextView>(R.id.tv_hh_red_tip)
        assertEquals(app.getString(R.string.hp_real_name_name_tips), tip.text.toString())
        form.findViewById<EditText>(R.id.et_hh_real_name).setText("李四")
        form.findViewById<EditText>(R.id.et_hh_card_no).setText("110105198001010017")
        submit.performClick()
        // This ID number is refused and the next one accepted; a confirmation follows, whose
        // positive button sends the form.
        assertEquals(app.getString(R.string.hp_id_card_active_error), tip.text.toString())
        form.findViewById<EditText>(R.id.et_hh_card_no).setText("110105198001010016")
        submit.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { sdk.isRealName("ut-1") }

        // With the real name now stored, the same call opens the page.
        item.attachContext(host)
        until { shadowOf(host).peekNextStartedActivity() != null }
        val page = shadowOf(host).nextStartedActivity.getStringExtra("URL")!!
        // The page URL gains a query naming ut-1 as the real patient.
        assertTrue(page, page.startsWith(right.forwardUrl + "?") && page.contains("realPatientUserToken=ut-1"))
    }

    @Test
    fun theRealNameFormOpensWithNoStoredAccount() {
        val host = host()
        // With no stored account, the form must still open and build its name line from the user
        // passed in.
        UserManager.saveUser(null, host)
        val dialog = RealNameDialog.show(host, HHUserPro().apply { realName = "李四"; sex = "男"; age = "40" }, null)
        assertEquals("李四 (男 40岁)", dialog!!.findViewById<TextView>(R.id.tv_hh_name).text.toString())
    }

    @Test
    fun faceVerificationBoundAgainVerifiesThePersonShown() {
        val view = FaceConfirmView(host())
        val user = HHUserPro().apply {
            realName = "李四"; cardInfo = "110105198001010016"
            userExtra = HHUserExtra().apply { guardianName = "张三"; guardianCardInfo = "110105195001010039" }
        }
        var guardian: Boolean? = null
        view.setOnStartListener { guardian = it }
        view.setUserInfo(user)
        view.findViewById<View>(R.id.hh_guardian_face_verify).performClick()
        // Binding again after the guardian start must reset the view, so the next start is for the
        // person shown and is reported as false.
        view.setUserInfo(user)
        view.findViewById<View>(R.id.hh_start_face_verify).performClick()
        // The first character of the shown name is masked.
        assertEquals("*四", view.findViewById<TextView>(R.id.hh_name).text.toString())
        assertEquals(false, guardian)
    }

    @Test
    fun refusingTheAgreementAsksAgainAndAgreeingStoresItsVersion() {
        val host = host()
        val dc = ProtocolDC(host)
        var loaded = false
        // The callback reports ok, so the wait ends only on a successful load.
        dc.fetchProtocol("1") { ok, _ -> loaded = ok }
        until { loaded }
        var agreed: Boolean? = null
        ProtocolDialog(host, dc.mData) { agreed = it }.show()
        // Refusing opens a second dialog that warns and offers to agree again.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.not_agree).performClick()
        val again = ShadowDialog.getLatestDialog()
        assertEquals("不同意《用户协议》和《隐私政策》将无法使用服务", again.findViewById<TextView>(R.id.content).text.toString())
        again.findViewById<View>(R.id.agree).performClick()
        // Agreeing in the warning does not report yet; the next latest dialog's agree reports
        // true.
        assertEquals(null, agreed)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agree).performClick()
        assertEquals(true, agreed)
        // Stores 2 under version in hh_sdk_protocol, not the 1 passed to fetchProtocol.
        assertEquals("2", host.getSharedPreferences("hh_sdk_protocol", Context.MODE_PRIVATE).getString("version", null))
    }
}
