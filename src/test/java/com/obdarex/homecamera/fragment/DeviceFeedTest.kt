/*
 * Exercises the family member's side of the app under Robolectric against BackendStub. setUp signs
 * in a device account and a user account, binds them and loads the device list; openFeed then
 * opens MainActivity and taps that device to reach DeviceBehaviorsFragment. Tests read the feed
 * through texts, row and rowView, which lay a RecyclerView out at full size so its rows exist and
 * then search their visible text. Results are checked in the feed and orders kept by `stub`. The
 * tests cover posts, likes, text and voice comments, publishing photos and video, reminders,
 * on-demand orders, WeChat sharing and notice pages.
 */
package com.obdarex.homecamera.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebSettings
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.luck.picture.lib.entity.LocalMedia
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R
import com.obdarex.homecamera.activity.CameraApplication
import com.obdarex.homecamera.activity.FeedsEditActivity
import com.obdarex.homecamera.activity.MainActivity
import com.obdarex.homecamera.activity.SearchActivity
import com.obdarex.homecamera.activity.WebActivity
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.awaitCall
import com.obdarex.homecamera.bean.FeedOperateParam
import com.obdarex.homecamera.bean.ImageParam
import com.obdarex.homecamera.bean.PublishContentParam
import com.obdarex.homecamera.bean.VideoParam
import com.obdarex.homecamera.smsLogin
import com.obdarex.homecamera.waitFor
import com.obdarex.homecamera.util.ImagePicker
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.homecamera.util.PlaybackCallback
import com.obdarex.homecamera.util.VoicePlayer
import com.obdarex.homecamera.wxapi.WXEntryActivity
import com.obdarex.stubs.BackendStub
import com.obdarex.wheelpicker.DateTimePicker
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** The device feed and the screens it opens, against the backend stand-in. */
@Config(application = CameraApplication::class)
@RunWith(RobolectricTestRunner::class)
class DeviceFeedTest {
    private val stub = BackendStub()
    /**
     * Read on every access, since each test gets its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CameraApplication
    private val user = "13800000001"
    private val device = "13800000002"

    @Before
    fun setUp() {
        CameraApi.baseUrl = stub.baseUrl()
        // Music searches go to the same server, so the songs added to `stub` are what the search
        // finds.
        CameraApi.musicUrl = stub.baseUrl()
        LoginManager.logout() // the app's objects outlive a test as they would outlive a screen
        // Both keys outlive a test; clearing them means no test starts with a last-shown device or
        // a reply type, and the reply test sets its own.
        Prefs.removeKeys("last_show_device_sn", "last_reply_type")
        app.initAfterPrivacy()
        smsLogin(stub, device)
        smsLogin(stub, user)
        stub.bind(user, device)
        awaitCall { CameraApi.getBindDeviceList(it) }
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Lays the view out at 1080 by 20000, tall enough for a RecyclerView to bind every post a test
     * creates; row and showsText call it before reading children.
     */
    private fun <T : View> layout(view: T): T {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 20000)
        return view
    }

    /**
     * Gathers the text of every visible TextView beneath a view, depth first; a view that is not
     * VISIBLE contributes nothing, nor does anything under it.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /** The row of the laid-out list that shows [text]. */
    private fun row(list: RecyclerView, text: String): View =
        (0 until layout(list).childCount).map { list.getChildAt(it) }.first { texts(it).any { t -> t.contains(text) } }

    /**
     * row takes the first laid-out row whose visible text contains the given text, so that text
     * must identify the post; first throws when no row matches.
     */
    private fun rowView(list: RecyclerView, text: String, id: Int): View = row(list, text).findViewById(id)

    private fun click(view: View) {
        // A click may only post work to the main looper; idling runs it before the test reads the
        // result.
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    private lateinit var main: MainActivity

    /** Opens Main and taps the device on the device tab: its feed. */
    private fun openFeed(): DeviceBehaviorsFragment {
        // setup brings the activity to resumed; the idle lets the device list fill.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // The device tab's first row is the one bound device.
        click(layout(main.findViewById<RecyclerView>(R.id.dynamic_rv)).getChildAt(0))
        // The feed is the fragment tagged tab_behaviors.
        return main.supportFragmentManager.findFragmentByTag("tab_behaviors") as DeviceBehaviorsFragment
    }

    private fun DeviceBehaviorsFragment.list() = requireView().findViewById<RecyclerView>(R.id.device_behavior_recycler_view)

    private fun DeviceBehaviorsFragment.pullToRefresh() {
        // The listener sits in SwipeRefreshLayout's private field mListener; calling its onRefresh
        // reloads the feed without a drag gesture.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(requireView().findViewById(R.id.device_behavior_swiperl)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun DeviceBehaviorsFragment.showsText(text: String) = texts(layout(list())).any { it.contains(text) }

    private fun feedMore(fragment: DeviceBehaviorsFragment, post: String, action: Int) {
        click(rowView(fragment.list(), post, R.id.feed_more_iv))
        // The post's more menu is a child DialogFragment tagged feedMoreDialog, and action is the
        // id clicked in it, such as like or comment.
        val dialog = fragment.childFragmentManager.findFragmentByTag("feedMoreDialog") as DialogFragment
        click(dialog.requireView().findViewById(action))
    }

    /** Turns the picker's day wheel one day on, as a swipe would. */
    private fun nextDay(picker: DateTimePicker) {
        // The day wheel is the picker's third child; its change listener is called as though the
        // value rose by one, while the NumberPicker's own value stays as it was.
        val day = picker.getChildAt(2) as NumberPicker
        shadowOf(day).onValueChangeListener.onValueChange(day, day.value, day.value + 1)
    }

    /**
     * Now plus 86,400,000 ms, exactly one day, as yyyy-MM-dd: the prefix a date set to tomorrow
     * begins with.
     */
    private fun tomorrow() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(System.currentTimeMillis() + 86_400_000L)

    @Test
    fun feedShowsPostsAndNoticesTakesLikesAndClearsTheNewMessageDot() {
        val info = LoginManager.deviceInfoMap.valueAt(0)
        val picture = "${stub.baseUrl()}/files/0"
        // Five images in one post; the grid's badge reads +2 for them.
        val photos = PublishContentParam("五张照片", List(5) { ImageParam(picture, "48*48") })
        // The video time is the string 65, in seconds, which the cover shows as 01:05; imgUrl is
        // emptied so the post carries the video only.
        val video = PublishContentParam("一段视频", VideoParam(picture, "65", picture, "48*48")).apply { imgUrl = listOf() }
        for (post in listOf(photos, video)) {
            // Each post gets the bound device's friendId and deviceId before it is published, so
            // it lands in that device's feed.
            post.fillDeviceInfo(info.friendId, info.deviceId)
            awaitCall { cb -> CameraApi.publishContent(post, cb::onSuccess, cb::onError) }
        }
        stub.devicePost(device, "今天学会了走路")
        stub.notice(device, 1, "点一首歌吧", null)
        // The new-message set is keyed by user id; adding the device's friendId marks its dot, and
        // opening the feed must empty the set.
        val newMessages = "new_msg_devices_" + LoginManager.userId
        Prefs.addToStringSet(newMessages, info.friendId.toString())
        val feed = openFeed()
        assertTrue(Prefs.getStringSet(newMessages).isEmpty())
        // The device's post and notice come from `stub` separately, so both must show before
        // further checks.
        waitFor { feed.showsText("今天学会了走路") && feed.showsText("点一首歌吧") }
        assertTrue(feed.showsText("+2") && feed.showsText("01:05")) // the photo grid's count and the video cover's time
        assertTrue(rowView(feed.list(), "一段视频", R.id.feed_item_video_iv).hasOnClickListeners()) // it opens the video

        // The like from the more menu; the feed kept by `stub` then carries praiseCount 1.
        feedMore(feed, "今天学会了走路", R.id.fmd_love_srl)
        waitFor { stub.feed(device)[0]["praiseVo"].toString().contains("praiseCount=1") }
        // The list shows the new count only after a refresh reloads the feed.
        feed.pullToRefresh()
        waitFor { rowView(feed.list(), "今天学会了走路", R.id.feed_item_praise_count_tv).let { it.isShown && (it as TextView).text == "1" } }
    }

    @Test
    fun aReplyToAnotherMembersCommentNamesBoth() {
        stub.devicePost(device, "晚安")
        // JSON numbers in the feed kept by `stub` come back as Double, so the id is converted.
        val postId = (stub.feed(device)[0]["id"] as Double).toInt()
        smsLogin(stub, "13800000003") // another family member comments first
        stub.bind("13800000003", device)
        // The third account comments through the API while it is the one signed in.
        awaitCall { cb -> CameraApi.operateFeed(FeedOperateParam(postId, 0, 2).apply { content = "晚安宝贝" }, cb::onSuccess, cb::onError) }
        // Signing the user in again makes the reply come from the user, not from the commenter.
        smsLogin(stub, user)
        // Text reply mode, so the panel's text field is used.
        Prefs.putString("last_reply_type", "text")
        val feed = openFeed()
        waitFor { feed.showsText("晚安宝贝") }

        // Tapping the commenter's nickname starts a reply to that comment.
        click(rowView(feed.list(), "晚安宝贝", R.id.bic_nick_tv))
        val input = main.findViewById<EditText>(R.id.di_panel_et)
        input.setText("你也晚安")
        // The IME send action submits the reply.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitFor { stub.feed(device)[0]["commentList"].toString().contains("你也晚安") }
        feed.pullToRefresh()
        waitFor { feed.showsText("你也晚安") }
        val nick = (rowView(feed.list(), "你也晚安", R.id.bic_nick_tv) as TextView).text.toString()
        // The nick line must begin with the replier's name and end with the commenter's number,
        // masked to its first three and last four digits.
        assertTrue(nick, nick.startsWith(LoginManager.getUserName()!!) && nick.endsWith("138****0003"))
    }

    @Test
    fun aVoiceCommentIsRecordedUploadedAndPlayed() {
        // Recording needs RECORD_AUDIO, granted before the panel opens.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        stub.devicePost(device, "听听我唱歌")
        val feed = openFeed()
        waitFor { feed.showsText("听听我唱歌") }
        feedMore(feed, "听听我唱歌", R.id.fmd_comment_ll)

        val wave = main.findViewById<View>(R.id.btnAudio)
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // Pressing the button creates its MediaRecorder, read from the private field recorder to
        // learn the output path.
        val recorder = wave.javaClass.getDeclaredField("recorder").apply { isAccessible = true }.get(wave) as MediaRecorder
        val path = shadowOf(recorder).outputPath
        // The shadow recorder writes no audio, so the file is given an AMR header and 320 bytes.
        File(path).writeBytes("#!AMR\n".toByteArray() + ByteArray(320)) // what the microphone gave
        // A registered 3000 ms duration for that path lets a player that measures the clip read
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(3000, 0))
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every MediaPlayer created from here on is collected, to count those the release makes.
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        // The press is held 1100 ms, longer than one second, before the button is released.
        Thread.sleep(1100)
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10f, 10f, 0))
        ShadowLooper.idleMainLooper()
        // Exactly one player was made, and it ended released.
        assertEquals(listOf(ShadowMediaPlayer.State.END), players.map { it.state }) // the one that measured the clip
        // The 3000 ms clip is posted as voiceTime 3.0, in seconds.
        waitFor { stub.feed(device)[0]["commentList"].toString().contains("voiceTime=3.0") }
        val voiceUrl = (stub.feed(device)[0]["commentList"] as List<Map<String, Any>>)[0]["voiceUrl"] as String
        // The uploaded file starts with the header written above, so the recorded file itself
        // reached the server.
        assertEquals("#!AMR\n", java.net.URL(voiceUrl).readBytes().copyOf(6).decodeToString())

        feed.pullToRefresh()
        // After the refresh the comment shows its length, 3, with a double-prime mark.
        waitFor { feed.showsText("3″") }
        // The played URL needs its own registered duration, or the shadow player cannot prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), ShadowMediaPlayer.MediaInfo(3000, 0))
        click(rowView(feed.list(), "3″", R.id.bic_audio_ll))
        assertEquals(voiceUrl, VoicePlayer.getCurrentUrl())
    }

    @Test
    fun aClipPlayedOverAnotherTellsItsOwnCallerThatItEnded() {
        // Two one-second clips are started back to back, the second replacing the first before it
        // ends.
        val ended = mutableListOf<String>()
        for (clip in listOf("first", "second")) {
            val url = "${stub.baseUrl()}/files/$clip"
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
            VoicePlayer.play(url, object : PlaybackCallback {
                override fun onPlaybackEnded(player: MediaPlayer) { ended.add(clip) }
            })
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Only the second clip's callback fires, once; the first, cut short, reports nothing to
        // its caller.
        assertEquals(listOf("second"), ended)
    }

    @Test
    fun theReplyPanelHidesTheTabBarUntilItIsCancelled() {
        stub.devicePost(device, "晚安")
        val feed = openFeed()
        waitFor { feed.showsText("晚安") }
        feedMore(feed, "晚安", R.id.fmd_comment_ll)
        assertEquals(View.GONE, main.findViewById<View>(R.id.main_tab_bar).visibility)
        click(main.findViewById<View>(R.id.di_panel_cancel))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.main_tab_bar).visibility)
    }

    @Test
    fun publishUploadsThePickedPhotosAndThePostShowsInTheFeed() {
        val feed = openFeed()
        val photo = File(app.cacheDir, "picked.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The LocalMedia is built as the picker would return it: a 40 by 30 PNG.
        val media = LocalMedia.generateLocalMedia(app, photo.path).apply { width = 40; height = 30; mimeType = "image/png" }
        // Runs the app's compress engine on the photo and stores its output as compressPath, the
        // file later uploaded.
        ImagePicker.getCompressEngine().onStartCompress(app, arrayListOf(android.net.Uri.fromFile(photo))) { _, out -> media.compressPath = out }
        val intent = Intent(app, FeedsEditActivity::class.java).putParcelableArrayListExtra("localMedia", arrayListOf(media))
        val edit = Robolectric.buildActivity(FeedsEditActivity::class.java, intent).setup().get()

        click(edit.findViewById(R.id.feeds_edit_publish_tv))
        // Publishing with no text is refused with a toast, and nothing reaches the feed.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertTrue(stub.feed(device).isEmpty())

        edit.findViewById<EditText>(R.id.feeds_edit_et).setText("公园里的花")
        // Waits out the click debounce after the refused press.
        Thread.sleep(650)
        click(edit.findViewById(R.id.feeds_edit_publish_tv))
        waitFor { edit.isFinishing }
        val images = stub.feed(device)[0]["imgUrl"] as List<Map<String, String>>
        // imgSize keeps the original size as width*height, here 40*30.
        assertEquals("40*30", images[0]["imgSize"])
        val uploaded = java.net.URL(images[0]["imgUrl"]).readBytes()
        // 0xFF is the first byte of a JPEG, so the compressed file, not the PNG, was uploaded.
        assertEquals(0xFF.toByte(), uploaded[0]) // the JPEG the compress engine wrote
        // The new post shows in the open feed with its picture.
        waitFor { feed.showsText("公园里的花") && rowView(feed.list(), "公园里的花", R.id.feed_item_lt_iv).isShown }
    }

    @Test
    fun publishUploadsOneVideoWithTheThumbnailThePickerMadeAsItsCover() {
        // Picks the device directly, since this test never opens the feed.
        LoginManager.deviceInfo = LoginManager.deviceInfoMap.valueAt(0)
        val clip = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64) { 7 }) }
        // A frame registered at time 1 gives the thumbnail listener a cover to extract.
        ShadowMediaMetadataRetriever.addFrame(clip.path, 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)) // its first frame
        // A duration of 65,000 ms becomes videoTime 65 in seconds; width and height become imgSize
        // 32*24.
        val video = LocalMedia.generateLocalMedia(app, clip.path).apply { mimeType = "video/mp4"; duration = 65_000; width = 32; height = 24 }
        // The listener's output path is stored as the cover that publishing uploads.
        ImagePicker.getVideoThumbnailListener().onVideoThumbnail(app, clip.path) { _, thumbnail -> video.videoThumbnailPath = thumbnail }
        val intent = Intent(app, FeedsEditActivity::class.java).putParcelableArrayListExtra("localMedia", arrayListOf(video))
        val edit = Robolectric.buildActivity(FeedsEditActivity::class.java, intent).setup().get()
        edit.findViewById<EditText>(R.id.feeds_edit_et).setText("第一次骑车")
        click(edit.findViewById(R.id.feeds_edit_publish_tv))
        waitFor { edit.isFinishing }
        val posted = stub.feed(device)[0]["video"] as Map<String, String>
        assertEquals(listOf("65", "32*24"), listOf(posted["videoTime"], posted["imgSize"]))
        // All 64 bytes of the clip arrive unchanged.
        assertEquals(64, java.net.URL(posted["videoUrl"]).readBytes().size)
        assertEquals(0xFF.toByte(), java.net.URL(posted["imgUrl"]).readBytes()[0]) // the cover, a JPEG
    }

    private fun openReminder(): View {
        openFeed()
        // The camera button opens FeedPublishMoreDialogFragment, whose reminder entry opens
        // RemindDialogFragment.
        click(main.findViewById(R.id.device_behavior_camera))
        val publish = main.supportFragmentManager.fragments.first { it is FeedPublishMoreDialogFragment }
        click(publish.requireView().findViewById(R.id.fpm_reminder_ll))
        return main.supportFragmentManager.fragments.first { it is RemindDialogFragment }.requireView()
    }

    @Test
    fun aReminderIsRefusedWithoutTextAndThenSentRepeating() {
        val remind = openReminder()

        // Confirming with no text is refused with a toast.
        click(remind.findViewById(R.id.dialog_remind_confirm_btn))
        assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast())
        remind.findViewById<EditText>(R.id.dialog_remind_et).setText("该吃药了")
        click(remind.findViewById(R.id.remind_frequency_tv))
        // The second frequency option, sent as remindRate 2.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_frequency_2))
        click(remind.findViewById(R.id.remind_time_tv))
        // One day on from the default, so the reminder is dated tomorrow.
        nextDay(ShadowDialog.getLatestDialog().findViewById(R.id.remind_dt))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.remind_confirm_tv))
        // Past the debounce of the refused confirm.
        Thread.sleep(650)
        click(remind.findViewById(R.id.dialog_remind_confirm_btn))
        waitFor { stub.orders(device).isNotEmpty() }
        val order = stub.orders(device)[0]
        assertEquals(listOf("setReminder", "该吃药了", "2"), listOf(order["kind"], order["remindContent"], order["remindRate"]))
        // Only the date prefix is compared, since the time part depends on when the test runs.
        assertTrue(order["remindTime"], order["remindTime"]!!.startsWith(tomorrow()))
    }

    @Test
    fun aReminderClosedWhileItIsSentIsSentOnce() {
        val remind = openReminder()
        remind.findViewById<EditText>(R.id.dialog_remind_et).setText("该睡觉了")
        click(remind.findViewById(R.id.remind_time_tv))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.remind_confirm_tv))
        synchronized(stub) { // the server answers once the dialog is closed
            click(remind.findViewById(R.id.dialog_remind_confirm_btn))
            click(remind.findViewById(R.id.dialog_remind_close))
        }
        waitFor { stub.orders(device).isNotEmpty() }
        Thread.sleep(1000) // time for the answer to reach the closed dialog
        // Exactly one order: the answer reaching the closed dialog must not send it again.
        assertEquals(1, stub.orders(device).size)
    }

    private fun openSearch(): SearchActivity {
        openFeed()
        click(main.findViewById(R.id.device_behavior_camera))
        val publish = main.supportFragmentManager.fragments.first { it is FeedPublishMoreDialogFragment }
        click(publish.requireView().findViewById(R.id.fpm_ondemand_ll))
        // The on-demand entry starts SearchActivity; its recorded intent builds the screen here.
        val intent = shadowOf(app).nextStartedActivity
        searchScreen = Robolectric.buildActivity(SearchActivity::class.java, intent).setup()
        return searchScreen.get()
    }

    /**
     * Kept so the search test can recreate the screen.
     */
    private lateinit var searchScreen: ActivityController<SearchActivity>

    @Test
    fun aRecommendedSongIsOrderedForAPickedTime() {
        stub.addSong("小星星", "儿歌")
        openSearch()
        val search = searchScreen.recreate().get() // as after a rotation: its page comes back, once
        assertEquals(1, search.supportFragmentManager.fragments.count { it is SearchFragment })
        val list = search.findViewById<RecyclerView>(R.id.search_rv)
        waitFor { texts(layout(list)).contains("小星星") }
        // Clicking the recommended song fills the on-demand panel with its name.
        click(row(list, "小星星"))
        assertEquals("小星星", search.findViewById<TextView>(R.id.search_on_demand_name).text.toString())
        nextDay(search.findViewById(R.id.search_on_demand_dt))
        click(search.findViewById(R.id.search_on_demand_confirm_tv))
        waitFor { stub.orders(device).isNotEmpty() }
        assertEquals(listOf("listenDemand", "小星星"), stub.orders(device)[0].let { listOf(it["kind"], it["title"]) })
        // Again only the date prefix, tomorrow's, is compared.
        assertTrue(stub.orders(device)[0]["demandTime"]!!.startsWith(tomorrow()))
        waitFor { search.isFinishing }
    }

    @Test
    fun keywordSearchFindsSongsOnTheMusicHostAndVideosThatAreOrdered() {
        stub.addSong("小星星", "儿歌")
        stub.addVideo("小猪佩奇")
        val search = openSearch()
        val list = search.findViewById<RecyclerView>(R.id.search_rv)
        search.findViewById<EditText>(R.id.search_key_et).setText("星星")
        // Searches songs for the key on the music host, which setUp points at the same server.
        click(search.findViewById(R.id.search_bind_device_search_tv))
        waitFor { texts(layout(list)).contains("小星星") }

        search.findViewById<EditText>(R.id.search_key_et).setText("佩奇")
        // The movie type switches the search to videos for the new key.
        click(search.findViewById(R.id.search_type_movie))
        waitFor { texts(layout(list)).contains("小猪佩奇") }
        click(row(list, "小猪佩奇"))
        click(search.findViewById(R.id.search_on_demand_confirm_tv))
        waitFor { stub.orders(device).isNotEmpty() }
        // A video order has the kind lookDemand; the song order in the test above has
        // listenDemand.
        assertEquals(listOf("lookDemand", "小猪佩奇"), stub.orders(device)[0].let { listOf(it["kind"], it["title"]) })
    }

    @Test
    fun theInviteLinkGoesToWeChatAndItsAnswerComesBack() {
        // A package named com.tencent.mm is installed so sharing finds WeChat present.
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        val feed = openFeed()
        click(main.findViewById(R.id.device_behavior_invite))
        waitFor { feed.getShareDialog() != null }
        click(feed.getShareDialog()!!.popupWindow.contentView.findViewById(R.id.wechat))
        val toWeChat = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", toWeChat.component!!.packageName)
        // The invite link is taken from whichever extra holds an /invite? URL.
        val link = toWeChat.extras!!.keySet().map { toWeChat.extras!!.get(it)?.toString() ?: "" }.first { it.contains("/invite?") }
        assertTrue(link, link.startsWith(stub.baseUrl()))

        // WeChat answers the app's WXEntryActivity as its SDK does
        val resp = SendMessageToWX.Resp().apply { errCode = 0; transaction = "t" }
        // Sends a SendMessageToWX response with errCode 0 to the app through the SDK's own message
        // channel, which starts WXEntryActivity.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp"
            bundle = android.os.Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(entry.isFinishing)
        // errCode 0 ends in the success toast and the entry screen finishing.
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNoticeOpensItsWebPageWhoseBackWalksThePageHistoryThenCloses() {
        // A notice linking to the first file served by `stub`.
        stub.notice(device, 5, "育儿小知识", "${stub.baseUrl()}/files/0")
        val feed = openFeed()
        waitFor { feed.showsText("育儿小知识") }
        click(rowView(feed.list(), "育儿小知识", R.id.bin_iv))
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val page = web.findViewById<android.webkit.WebView>(R.id.webview)
        assertEquals("${stub.baseUrl()}/files/0", shadowOf(page).lastLoadedUrl)
        // The page never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.settings.mixedContentMode)
        shadowOf(page).pushEntryToHistory("${stub.baseUrl()}/files/0") // the engine keeps the page it loaded

        // A link followed inside the page loads in the same WebView.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "${stub.baseUrl()}/files/1") // a link in it
        assertEquals("${stub.baseUrl()}/files/1", shadowOf(page).lastLoadedUrl)
        shadowOf(page).pushEntryToHistory("${stub.baseUrl()}/files/1")
        // Back first goes to the previous page in the history; only with no history left does it
        // finish the screen.
        click(web.findViewById(R.id.web_back_tv))
        assertEquals("${stub.baseUrl()}/files/0", page.url)
        assertFalse(web.isFinishing)
        click(web.findViewById(R.id.web_back_tv))
        assertTrue(web.isFinishing)
    }
}
