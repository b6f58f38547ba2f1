/*
 * Shows the feed timeline of the device held in LoginManager.deviceInfo: a header with the
 * device's details, then system notices, then feeds loaded page by page from CameraApi. Data is
 * refreshed on pull-down, on EventBus events, when the fragment is shown again and on a
 * five-minute timer. refreshPage is the central entry point, and both server responses meet in
 * applyListToAdapter, which puts notices ahead of feeds. Taps open previews, a per-feed menu or a
 * reply panel. The panel switches between text and voice, remembers the last mode in Prefs, and
 * sends to the target held in selectedFeed and selectedComment. The camera button opens a publish
 * menu that hands picked or captured media to FeedsEditActivity.
 */
package com.obdarex.homecamera.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.obdarex.common.util.Analytics
import com.obdarex.common.util.DimenUtils
import com.obdarex.common.util.KeyboardUtils
import com.obdarex.common.util.Logger
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R
import com.obdarex.homecamera.activity.BehaviorAdapter
import com.obdarex.homecamera.activity.EditDeviceDataActivity
import com.obdarex.homecamera.activity.FeedsEditActivity
import com.obdarex.homecamera.activity.MainActivity
import com.obdarex.homecamera.activity.SearchActivity
import com.obdarex.homecamera.adapter.DynamicHeaderAdapter
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.bean.FeedBean
import com.obdarex.homecamera.bean.FeedCommentBean
import com.obdarex.homecamera.bean.FeedListParam
import com.obdarex.homecamera.bean.FeedListResult
import com.obdarex.homecamera.bean.FeedOperateParam
import com.obdarex.homecamera.bean.ShareMsgBean
import com.obdarex.homecamera.bean.SystemNotifyBean
import com.obdarex.homecamera.dialog.CommonDialog
import com.obdarex.homecamera.dialog.FeedMoreDialog
import com.obdarex.homecamera.share.dialog.ShareDialogBuilder
import com.obdarex.homecamera.share.weights.SharePopup
import com.obdarex.homecamera.share.weights.ShareView
import com.obdarex.homecamera.util.ImagePicker
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.homecamera.util.PlaybackCallback
import com.obdarex.homecamera.util.VoicePlayer
import com.obdarex.homecamera.view.SwipeLoadMoreView
import com.obdarex.homecamera.view.WaveImageView
import com.luck.picture.lib.basic.FragmentInjectManager
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectorConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.dialog.RemindDialog
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.language.LanguageConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnCallbackListener
import com.luck.picture.lib.interfaces.OnCameraInterceptListener
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener
import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.interfaces.OnSelectLimitTipsListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.utils.SandboxTransformUtils
import com.luck.pictureselector.CoilImageEngine
import com.luck.pictureselector.CustomPreviewFragment
import com.luck.lib.camerax.CameraImageEngine
import com.luck.lib.camerax.SimpleCameraX
import com.luck.lib.camerax.listener.OnSimpleXPermissionDeniedListener
import com.luck.lib.camerax.listener.OnSimpleXPermissionDescriptionListener
import com.luck.lib.camerax.permissions.SimpleXPermissionUtil
import com.tencent.liteav.ActionImEvent
import com.tencent.liteav.ActionTypeEvent
import com.tencent.liteav.trtccalling.TUICalling
import com.tencent.liteav.trtccalling.TUICallingImpl
import com.tencent.liteav.trtccalling.model.impl.SignallingMsg
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.ArrayList
import java.util.LinkedList

/**
 * Registers with EventBus in onViewCreated and unregisters in onDestroy, so event handlers only
 * run between those two callbacks.
 */
class DeviceBehaviorsFragment : BaseFragment() {

    private var recyclerView: SwipeRecyclerView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var headerAdapter: DynamicHeaderAdapter? = null
    private var behaviorAdapter: BehaviorAdapter? = null
    /**
     * Accumulates feeds across pages. A page-1 response clears it first and later pages append to
     * it.
     */
    private var feeds = ArrayList<FeedBean>()
    /**
     * Null means the notices are not loaded yet. loadSystemNotifiesList skips the request while
     * this is non-null.
     */
    private var systemNotifies: ArrayList<SystemNotifyBean>? = null
    private var remindDialog: RemindDialogFragment? = null
    private var publishMoreDialog: FeedPublishMoreDialogFragment? = null
    /**
     * Starts at 60dp and is replaced in onViewCreated by the common_title_height dimension;
     * updateTitleBar uses it as its scroll threshold.
     */
    private var titleHeight = DimenUtils.dpToPx(60f).toInt()
    private var feedMoreDialog: FeedMoreDialog? = null
    /**
     * Reply target. It is set from a comment tap or the feed menu, read by sendReply, and cleared
     * by resetInputPanel.
     */
    private var selectedFeed: FeedBean? = null
    /**
     * When null, a reply goes to the feed itself; otherwise sendReply addresses it to this
     * comment's operateId.
     */
    private var selectedComment: FeedCommentBean? = null
    private var shareDialog: SharePopup? = null
    private var shareUrl = ""
    /**
     * Last successful feed response; its totalCount decides whether more pages can be loaded.
     */
    private var feedListResult: FeedListResult? = null
    /**
     * Last page that loaded successfully. It changes only on success, so a failed load-more asks
     * for the same page again.
     */
    private var page = 1

    fun getBehaviorAdapter(): BehaviorAdapter? = behaviorAdapter

    override fun getLayoutId(): Int = R.layout.activity_device_behavior

    override fun initViews(rootView: View) {
        // onClick below handles each of these ids.
        listOf(
            R.id.device_behavior_back,
            R.id.device_behavior_invite,
            R.id.device_behavior_camera,
            R.id.di_panel_cancel,
            R.id.di_panel_switch_tv
        ).forEach { id ->
            findView<View?>(id)?.let { setClickListeners(it) }
        }
        // A long press skips the publish menu and opens the editor directly. Returning true
        // consumes the event, so the normal click does not also fire.
        findView<View?>(R.id.device_behavior_camera)?.setOnLongClickListener {
            val intent = Intent(context, FeedsEditActivity::class.java)
            startActivity(intent)
            return@setOnLongClickListener true
        }
        initRecyclerView()
        // The cast requires btnAudio to be a WaveImageView; any other view type throws here.
        val audioView = findView<View?>(R.id.btnAudio) as WaveImageView
        audioView.run {
            setUseMP3(false)
            setOnFinishedRecordListener(object : WaveImageView.RecordListener {
                // A finished recording is uploaded by uploadVoice, which then sends the uploaded
                // URL as a voice reply to the selected feed.
                override fun onRecordFinished(audioPath: String, time: Int) {
                    Logger.debug("$audioPath \n$time")
                    uploadVoice(audioPath, time)
                }

                override fun onTips(msg: String) {
                    Logger.debug("tips: $msg")
                    // Posted through the view so the tip text is changed on the main thread,
                    // whichever thread the recorder reports from.
                    audioView.post {
                        findTextView(R.id.input_tips)
                            ?.run {
                                text = msg
                            }
                    }
                }
            })
        }
        // Loads the first page, then starts the auto-refresh chain, which keeps re-arming itself
        // from autoRefreshIfVisible.
        refreshPage()
        scheduleAutoRefresh()
    }

    override fun applyImmersionBar() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        ImmersionBar.setTitleBar(this, *arrayOf<View>())
        // Must stay paired with the unregister call in onDestroy; otherwise the fragment stays
        // subscribed after it is gone.
        EventBus.getDefault().register(this)
        titleHeight = resources.getDimension(R.dimen.common_title_height).toInt()
    }

    private fun updateHeaderInfo() {
        // Deferred through postTask so API callbacks can call this and the views are still changed
        // from the posted task.
        postTask {
            fillHeaderInfo()
        }
    }

    private fun fillHeaderInfo() {
        val info = LoginManager.deviceInfo
        // With no device selected, the header keeps whatever it showed before.
        if (info != null) {
            (findView<View?>(R.id.device_behavior_title) as TextView).text = info.fetchNick().toString()
            (findView<View?>(R.id.device_online_tv) as TextView).text = info.onLineText()
            val bgView = findImageView(R.id.device_behavior_header_bg_iv)
            Glide.with(bgView)
                .load(LoginManager.deviceInfo?.backgroundImgUrl)
                .placeholder(R.color.transparent)
                .into(bgView)
        }
    }

    /**
     * Each branch re-arms the five-minute timer once: after a successful card fetch, after a
     * failed one, or straight away while hidden. If the fragment is visible with no device,
     * nothing is re-armed, so the chain ends until scheduleAutoRefresh is called again.
     */
    private fun autoRefreshIfVisible() {
        if (!isHidden) {
            val info = LoginManager.deviceInfo
            if (info != null) {
                CameraApi.getInfoCard(info.friendId, { result ->
                    LoginManager.deviceInfo = result as DeviceInfo
                    updateHeaderInfo()
                    postTask {
                        updateListUi()
                    }
                    scheduleAutoRefresh()
                }) { error, code -> scheduleAutoRefresh() }
            }
        } else {
            scheduleAutoRefresh()
        }
    }

    /**
     * Notifies the DelegateAdapter, which redraws both the header and the feed section.
     */
    private fun updateListUi() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    private fun initRecyclerView() {
        refreshLayout = findView<SwipeRefreshLayout?>(R.id.device_behavior_swiperl)
        refreshLayout?.run {
            setColorSchemeResources(R.color.colorObdarexCover)
            setProgressViewOffset(false, 50, 150)
            setOnRefreshListener {
                refreshPage()
            }
        }
        recyclerView = findView<SwipeRecyclerView?>(R.id.device_behavior_recycler_view)
        recyclerView?.run {
            isLongPressDragEnabled = false
            val loadMoreView = SwipeLoadMoreView(context)
            addFooterView(loadMoreView)
            setLoadMoreView(loadMoreView)
            // Each load-more request is delayed by onLoadMore before loadNextPage fetches page +
            // 1.
            setLoadMoreListener {
                onLoadMore(this)
            }
        }
        getContext()?.run {
            val context = this
            // DelegateAdapter needs a VirtualLayoutManager, and onScrolled and scaleAvatar check
            // for that type before reading header positions.
            val layoutManager = VirtualLayoutManager(context)
            recyclerView?.layoutManager = layoutManager
            val viewPool = RecyclerView.RecycledViewPool()
            recyclerView?.setRecycledViewPool(viewPool)
            // Lets up to 20 views of view type 0 wait in the pool before they are dropped.
            viewPool.setMaxRecycledViews(0, 20)
            // 设置适配器
            val delegateAdapter = DelegateAdapter(layoutManager, true)

            // The header adapter is added first, so adapter position 0 is always the header.
            // onScrolled and scaleAvatar rely on this.
            val adapters = LinkedList<DelegateAdapter.Adapter<*>>()
            val header = DynamicHeaderAdapter(context, LinearLayoutHelper(), 1)
            adapters.add(header)
            headerAdapter = header
            header.setClickListener { onHeaderClick(context, it) }

            val behavior = BehaviorAdapter(context, LinearLayoutHelper(), 1)
            // Starts with the feeds list itself; applyListToAdapter later swaps in a new list that
            // has notices merged in front.
            behavior.setData(feeds)
            adapters.add(behavior)
            behaviorAdapter = behavior
            behavior.setClickListener { onItemClick(context, it) }

            delegateAdapter.setAdapters(adapters)
            recyclerView?.adapter = delegateAdapter
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Glide loads are paused while the list moves and resumed once it settles, so
                    // images are not decoded during flings.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(this@DeviceBehaviorsFragment).resumeRequests()
                    } else {
                        Glide.with(this@DeviceBehaviorsFragment).pauseRequests()
                    }

                }

                // While the header at position 0 is visible, its position drives the title bar.
                // When position 1 is first visible, the title bar is reset. From position 2 on,
                // nothing changes.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager is VirtualLayoutManager) {
                        val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
                        if (firstItemPosition == 0) {
                            val headerView = layoutManager.findViewByPosition(0)
                            if (headerView != null) {
                                updateTitleBar(headerView.y.toInt(), headerView.height)
                            }
                        } else if (firstItemPosition < 2) {
                            resetHeaderView()
                        }
                    }
                }
            })
        }
    }

    /**
     * Rebuilds the whole list each time it is called, whether by the feed or the notice callback,
     * so the order of the two responses does not matter. For example, 20 feeds with totalCount 45
     * give hasMore = true; a missing result gives totalCount 0 and hasMore = false.
     */
    private fun applyListToAdapter() {
        postTask {
            val list = ArrayList<Any>().apply {
                systemNotifies?.let { addAll(it) }
                addAll(feeds)
            }
            behaviorAdapter?.setData(list)
            recyclerView?.run {
                val isNoData = feeds.isEmpty()
                val hasMore = feeds.size < (feedListResult?.totalCount ?: 0)
                loadMoreFinish(isNoData, hasMore)
            }
            // Ends the pull-to-refresh spinner that refreshPage started.
            refreshLayout?.isRefreshing = false
        }
    }

    private fun onLoadMore(recyclerView: SwipeRecyclerView) {
        // Waits 2000 ms before asking for the next page.
        recyclerView.postDelayed({
            loadNextPage()
        }, 2000L)
    }

    private fun loadNextPage() {
        requestBehaviorList(page + 1)
    }

    /**
     * Waits 5 × 60 × 1000 = 300000 ms, which is five minutes, before checking again.
     */
    private fun scheduleAutoRefresh() {
        postTaskDelayed({
            autoRefreshIfVisible()
        }, 5 * 60 * 1000L)
    }

    /**
     * Only the header avatar and the nickname edit icon open the device editor; other header views
     * do nothing here.
     */
    private fun onHeaderClick(context: Context, view: View) {
        if (view.id == R.id.dh_iv || view.id == R.id.dh_nick_edit_iv) {
            context.startActivity(Intent(context, EditDeviceDataActivity::class.java))
        }
    }

    /**
     * Each clickable item view carries its data in its tag. The casts below expect BehaviorAdapter
     * to have set the matching bean type for each id.
     */
    private fun onItemClick(context: Context, view: View) {
        when (view.id) {
            R.id.bic_audio_ll -> {
                val feedCommentBean = view.tag as FeedCommentBean
                val voiceUrl = feedCommentBean.voiceUrl
                // Comments without a voice URL do nothing when tapped.
                if (voiceUrl != null) {
                    postTask {
                        playVoice(voiceUrl)
                    }
                }
            }
            R.id.bic_avatar_iv, R.id.bic_comment_content_tv, R.id.bic_nick_tv -> {
                selectedFeed = null
                val comment = view.tag as FeedCommentBean
                selectedComment = comment
                // Finds the feed that owns the comment by feedId. If several match, the last one
                // wins.
                feeds.forEach { feed ->
                    if (feed.id == comment.feedId) {
                        selectedFeed = feed
                    }
                }
                // Tapping one's own comment clears the comment target, so the reply goes to the
                // feed itself.
                if (selectedComment?.isMine() == true) {
                    selectedComment = null
                }
                // If the owning feed is not among the loaded pages, no reply panel opens.
                if (selectedFeed != null) {
                    openReplyPanel()
                }
            }
            R.id.bin_iv -> {
                val systemNotifyBean = view.tag as SystemNotifyBean
                Analytics.trackBanner(systemNotifyBean.skipType)
                // A skipType of 1 opens search, 2 the reminder dialog, 3 the feed editor, 4 a
                // video call, and 5 the notice's href. Any other value is only tracked.
                when (systemNotifyBean.skipType) {
                    1 -> {
                        startActivity(Intent(context, SearchActivity::class.java))
                    }
                    2 -> {
                        showRemindDialog()
                    }
                    3 -> {
                        startActivity(Intent(context, FeedsEditActivity::class.java))
                    }
                    4 -> {
                        startVideoCall()
                    }
                    5 -> {
                        systemNotifyBean.href?.let { openWebPage(it) }
                    }
                }
            }
            R.id.feed_item_lb_iv, R.id.feed_item_lt_iv, R.id.feed_item_rb_iv, R.id.feed_item_rt_iv -> {
                // The four image slots carry the feed in the default tag and the tapped index
                // under R.id.view_tag, so the preview opens at that image.
                val position = view.getTag(R.id.view_tag) as Int
                previewImages(view.tag as FeedBean, position)
            }
            R.id.feed_item_video_iv -> {
                previewVideo(view.tag as FeedBean)
            }
            R.id.feed_more_iv -> {
                // Clears the comment target, so a reply started from this menu goes to the feed
                // itself.
                selectedFeed = view.tag as FeedBean
                selectedComment = null
                showFeedMoreDialog()
            }
        }
    }

    private fun playVoice(audioUrl: String) {
        // The adapter is redrawn right after playback starts and again when the callback reports
        // that it has ended.
        VoicePlayer.play(
            audioUrl,
            object : PlaybackCallback {
                override fun onPlaybackEnded(mediaPlayer: MediaPlayer) {
                    getBehaviorAdapter()?.notifyDataSetChanged()
                }
            }
        )
        behaviorAdapter?.notifyDataSetChanged()
        Analytics.trackCommentVoiceListen()
    }

    private fun updateTitleBar(y: Int, height: Int) {
        // Example with titleHeight 60 and toolbar height 56: a header at y = -100 with height 200
        // gives headerBottom 100. Because 100 - 60 = 40 is below 56, the top padding becomes 40
        // and the back text is white. At headerBottom 200 the difference is 140, so the else
        // branch hides the background and turns the back text black.
        val headerBottom = y + height
        // Once less than titleHeight of the header is left on screen, the title bar goes back to
        // its reset look.
        if (headerBottom < titleHeight) {
            resetHeaderView()
        } else {
            // Falls back to titleHeight while the toolbar is not found.
            val toolbarHeight = toolbar?.height ?: titleHeight
            if (headerBottom - titleHeight < toolbarHeight) {
                findTextView(R.id.device_behavior_back).setTextColor(Color.WHITE)
                show(R.id.device_behavior_header_bg_iv)
                findView<View?>(R.id.device_behavior_info_ll)?.run {
                    setPadding(0, headerBottom - titleHeight, 0, 0)
                }
                scaleAvatar(headerBottom * 1.0f / titleHeight)
                show(R.id.device_behavior_header_bg_iv)
            } else {
                scaleAvatar(headerBottom * 1.0f / titleHeight)
                findTextView(R.id.device_behavior_back)
                    .setTextColor(Color.BLACK)

                hide(R.id.device_behavior_header_bg_iv)
                findView<View?>(R.id.device_behavior_info_ll)?.run {
                    setPadding(0, -titleHeight, 0, 0)
                }
            }
        }

    }

    // Scales the header avatar, clamped between 0.5 and 1
    private fun scaleAvatar(value: Float = 1f) {
        // value - 2 maps the header-to-title ratio to a scale. A ratio of 2.7 gives 0.7; 100 / 60
        // ≈ 1.67 gives -0.33, which is raised to 0.5; the default 1 gives -1, which is also raised
        // to 0.5.
        var scale = value - 2f
        if (scale > 1f) {
            scale = 1f
        } else if (scale < 0.5f) {
            scale = 0.5f
        }
        // Looks for the avatar inside the view at position 0, the header. If the header is off
        // screen, the avatar is left as it is.
        val layoutManager = recyclerView?.layoutManager
        if (layoutManager != null && layoutManager is VirtualLayoutManager) {
            layoutManager.findViewByPosition(0)
                ?.findViewById<ImageView>(R.id.dh_avatar_iv)
                ?.run {
                    scaleX = scale
                    scaleY = scale
                }
        }
    }

    /**
     * Shows the background, removes the info padding and turns the back text white. It calls
     * scaleAvatar with its default value, which leaves the avatar at 0.5.
     */
    private fun resetHeaderView() {
        show(R.id.device_behavior_header_bg_iv)
        findView<View?>(R.id.device_behavior_info_ll)?.run {
            setPadding(0, 0, 0, 0)
        }
        findTextView(R.id.device_behavior_back).setTextColor(Color.WHITE)
        scaleAvatar()
    }

    /**
     * Public entry that jumps to the header and reloads page 1 along with the notices.
     */
    fun scrollToTopAndRefresh() {
        recyclerView?.scrollToPosition(0)
        refreshPage()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The loading indicator is dismissed in both callbacks. With no device, the id sent is the
     * string "null", because toString is called on a null value.
     */
    private fun shareDevice() {
        showLoading("")
        val info = LoginManager.deviceInfo
        CameraApi.getWeChatShareUrl((info?.friendId).toString(), { result ->
            postTask {
                dismissLoading()
                // If the response has no payload, the loading indicator closes and no share dialog
                // appears.
                result.d?.apply {
                    // Inside apply, shareUrl refers to the bean's field, so this copies the bean's
                    // URL into the fragment's field.
                    this@DeviceBehaviorsFragment.shareUrl = shareUrl
                    showShareDialog(this)
                }
            }
        }) { error, code ->
            dismissLoading()
            Logger.debug("code:$code error:$error")
        }
    }

    private fun showShareDialog(bean: ShareMsgBean) {
        // The listeners read the popup through getShareDialog when they fire, so they see the
        // instance stored here.
        shareDialog = ShareDialogBuilder.create(activity)
            .setShareType(1)
            .setTitle(bean.headContent)
            .setShareUrl(bean.shareUrl)
            .setShareTitle(bean.title)
            .setShareContent(bean.content)
            .setSuccessListener(object : ShareView.ShareResultListener {
                override fun onShareResult(type: Int) {
                    getShareDialog()?.dismiss()
                }

                override fun onShareFinished() {
                    getShareDialog()?.dismiss()
                }
            })
            .setCancelable(true)
            .show()
        shareUrl = ""
    }

    fun getShareDialog(): SharePopup? = shareDialog

    private fun navigateToDynamicTab() {
        // Clearing the device leaves this fragment with nothing to load. The cast below throws if
        // the host is not MainActivity.
        LoginManager.deviceInfo = null
        (activity as MainActivity).showTab("tab_dynamic")
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.device_behavior_back -> {
                navigateToDynamicTab()
            }
            R.id.device_behavior_invite -> {
                shareDevice()
            }
            R.id.device_behavior_camera -> {
                showPublishMoreDialog()
                Analytics.trackCameraButton()
            }
            R.id.di_panel_switch_tv -> {
                // The switch toggles to the mode other than the one last stored. Any stored value
                // other than "text", including none, switches to text.
                if (Prefs.getString("last_reply_type") == "text") {
                    showVoiceInput()
                } else {
                    showTextInput()
                }
            }
            R.id.di_panel_cancel -> {
                resetInputPanel()
            }
            else -> {}
        }
    }

    /**
     * Closes the reply panel completely: clears the target, posts an event to show the tab bar
     * again, hides the panel, stops the recording waves and hides the keyboard.
     */
    private fun resetInputPanel() {
        selectedFeed = null
        selectedComment = null
        EventBus.getDefault().post(ActionTypeEvent(ActionTypeEvent.ActionType.TYPE_SHOW_TABBAR))
        hide(R.id.di_panel_ll)
        (findView<View?>(R.id.btnAudio) as WaveImageView).stopWaves()
        KeyboardUtils.hide(findView<View?>(R.id.di_panel_et))
    }

    private fun showPublishMoreDialog() {
        // Creates a new dialog instance every time the menu opens.
        publishMoreDialog = FeedPublishMoreDialogFragment().apply {
            setClickListener {
                onPublishMoreClick(it)
            }
        }
        val activity = activity
        if (activity != null) {
            publishMoreDialog?.showDialog(activity)
        }
    }

    private fun onPublishMoreClick(v: View) {
        when (v.id) {
            R.id.fpm_album_ll -> {
                // The tracked codes are 1 for album, 2 for camera and 0 for text-only feeds.
                Analytics.trackFeedCreate(1)
                openGalleryPicker()
            }
            R.id.fpm_camera_ll -> {
                Analytics.trackFeedCreate(2)
                openCameraPicker()
            }
            R.id.fpm_message_ll -> {
                Analytics.trackFeedCreate(0)
                startActivity(Intent(context, FeedsEditActivity::class.java))
            }
            R.id.fpm_ondemand_ll -> {
                Analytics.trackDemandButton()
                startActivity(Intent(context, SearchActivity::class.java))
            }
            R.id.fpm_reminder_ll -> {
                showRemindDialog()
            }
            R.id.fpm_voip_ll -> {
                Analytics.trackCallButton()
                startVideoCall()
            }
            else -> {}
        }
    }

    private fun startVideoCall() {
        // Does nothing until MainActivity reports that permissions are granted. The check also
        // updates the recorder's permission flag.
        if (checkPermissions()) {
            if (LoginManager.deviceInfo != null) {
                Analytics.trackVoipCall()
                // Places a video call to the device's friendId, turned into a string.
                TUICallingImpl.sharedInstance(getContext())
                    .call(
                        arrayOf((LoginManager.deviceInfo?.friendId).toString()),
                        TUICalling.Type.VIDEO
                    )
            } else {
                // With no device selected, returns to the dynamic tab instead of calling.
                navigateToDynamicTab()
            }

        }
    }

    private fun showRemindDialog() {
        Analytics.trackRemindButton()
        // Closes any earlier reminder dialog first, so only one is open at a time.
        dismissRemindDialog()
        remindDialog = RemindDialogFragment()
        val activity = activity
        if (activity != null) {
            remindDialog?.showIfNotAdded(activity)
        }
    }

    private fun dismissRemindDialog() {
        remindDialog?.dismiss()
        remindDialog = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Logger.debug("onHiddenCHanged  hide=$hidden")
        // Reloads everything whenever the fragment becomes visible again.
        if (!hidden) {
            applyImmersionBar()
            refreshPage()
        } else {
            val activity = activity
            // Hidden because the user moved to tab_dynamic: all data is dropped, and clearAllData
            // also releases the voice player. Hidden for another tab: only playback stops and the
            // list is kept.
            if (activity is MainActivity
                && activity.getCurrentTab() == "tab_dynamic"
            ) {
                clearAllData()
                return
            }
            VoicePlayer.release()
        }
    }

    // Drops the loaded feeds, notices and selected device
    private fun clearAllData() {
        Logger.debug("clearData")
        feeds.clear()
        systemNotifies = null
        behaviorAdapter?.setData(feeds)
        VoicePlayer.release()
        LoginManager.deviceInfo = null
        resetInputPanel()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Also clears the shared device info, so no device stays selected after this fragment is
        // destroyed.
        clearAllData()
        // Drops every pending callback and message on handler, including the five-minute refresh
        // and any delayed load-more.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Delivered on the main thread, so the handlers can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActionImEvent(event: ActionImEvent?) {
        when (event?.type) {
            ActionImEvent.ActionType.TYPE_IM_4013 -> {
                val msg = event.data
                if (msg != null && msg is SignallingMsg) {
                    val nick = msg.nick
                    // Refreshes only when the signal's nick matches the shown device's friendNick.
                    // TextUtils.equals also returns true when both are null.
                    if (TextUtils.equals(
                            nick,
                            LoginManager.deviceInfo?.friendNick
                        )
                    ) {
                        refreshPage()
                    }
                }
            }
            ActionImEvent.ActionType.TYPE_PUBLISH_SUCC -> {
                refreshPage()
            }
            ActionImEvent.ActionType.TYPE_INFO_EDIT_SUCC -> {
                // An info edit only redraws the header; the feeds are not requested again.
                headerAdapter?.notifyDataSetChanged()
            }
            else -> {}
        }
    }

    /**
     * Resets the view in order: redraws the header, removes this device from the user's
     * new-message set in Prefs, drops the notices, turns on the spinner and requests page 1 and
     * the notices. applyListToAdapter or showErrorOnList turns the spinner off.
     */
    private fun refreshPage() {
        updateHeaderInfo()
        Prefs.removeFromStringSet(
            "new_msg_devices_" + LoginManager.userId,
            (LoginManager.deviceInfo?.friendId).toString()
        )
        beforeRefresh()
        postTask {
            refreshLayout?.isRefreshing = true
        }
        requestBehaviorList()
        loadSystemNotifiesList()
    }

    @Suppress("UNCHECKED_CAST")
    private fun loadSystemNotifiesList() {
        // Guards against loading the notices twice within one refresh cycle.
        if (systemNotifies != null) {
            return
        }
        if (LoginManager.deviceInfo == null) {
            showMessage("")
            return
        }
        LoginManager.deviceInfo?.run {
            CameraApi.getSystemNotifyList(friendId, { result ->
                Logger.debug("result:$result")
                // A response that is not a List leaves systemNotifies null, and errors are
                // ignored, so the next refresh tries again. The element type is not checked by the
                // cast.
                if (result is List<*>) {
                    systemNotifies = ArrayList()
                    systemNotifies?.addAll(result as Collection<SystemNotifyBean>)
                    applyListToAdapter()
                }
            }) { error, code ->
            }
        }
    }

    // The notices are loaded again on each refresh
    private fun beforeRefresh() {
        systemNotifies = null
    }

    /**
     * Called with no argument, it loads page 1. For example, after a page-2 success, feeds holds
     * both pages, page becomes 2, and the next load-more asks for page 3.
     */
    private fun requestBehaviorList(page: Int = 1) {
        Logger.debug("requestBehaviorList page=$page")
        if (LoginManager.deviceInfo == null) {
            showMessage("")
            return
        }
        val param = FeedListParam(page)
        val info = LoginManager.deviceInfo
        if (info != null) {
            param.fillDeviceInfo(info.friendId, info.deviceId)
            CameraApi.listFeeds(param, { result ->
                Logger.debug("result:$result")
                if (result is FeedListResult) {
                    feedListResult = result
                    this.page = page
                    // A page-1 response replaces the list instead of appending, so a refresh never
                    // duplicates feeds.
                    if (page == 1) {
                        feeds.clear()
                    }
                    result.result?.run {
                        feeds.addAll(this)
                    }
                    applyListToAdapter()
                }
            }) { error, code ->
                postTask {
                    // Shows the code and message in the load-more footer and stops the spinner;
                    // page is left unchanged.
                    showErrorOnList(code, error)
                }
                Logger.debug("code:$code error:$error")
            }
        } else {
            navigateToDynamicTab()
        }
    }

    private fun showErrorOnList(code: Int, error: String) {
        recyclerView?.loadMoreError(0, "$code $error")
        refreshLayout?.isRefreshing = false
    }

    private fun deleteFeed(feed: FeedBean?) {
        // Only feeds for which isMine is true are sent for deletion; any other feed only shows a
        // message.
        if (feed != null && feed.isMine()) {
            CameraApi.deleteContent(
                feed.id,
                { result ->
                    feeds.forEach { item ->
                        postTask {
                            // On success, the feed with the deleted id is removed from feeds on
                            // the main thread, and the list is rebuilt.
                            if (feed.id == item.id) {
                                feeds.remove(item)
                            }
                            applyListToAdapter()
                        }
                    }
                },
                { error, code ->
                    showMessage("$code $error")
                }
            )
        } else {
            showMessage("只能删除自己创建的Feed")
        }
    }

    private fun operateFeed(feed: FeedBean?, operate: Int) {
        if (feed == null) {
            return
        }
        // Operation codes used here: the like, love and celebrate rows pass 1, 3 and 4, and
        // sendReply passes 2.
        val param = FeedOperateParam(feed.id, 0, operate)
        // With no device selected, the uid sent is 0.
        param.uid = LoginManager.deviceInfo?.friendId ?: 0
        CameraApi.operateFeed(
            param,
            { result ->
                postTask {
                    feedMoreDialog?.dismissAllowingStateLoss()
                }
                applyListToAdapter()
            }, { error, code ->
                showMessage("$code $error")
            }
        )
        // Tracked when the request is sent, without waiting for its result.
        Analytics.trackPraise(operate)
    }

    private fun showFeedMoreDialog() {
        if (selectedFeed == null) {
            return
        }
        // A single dialog instance is created once and reused for every feed; the click listener
        // reads selectedFeed when it fires.
        if (feedMoreDialog == null) {
            val dialog = FeedMoreDialog.newInstance()
            dialog.setClickListener { view ->
                onFeedMoreClick(dialog, view)
            }
            feedMoreDialog = dialog
        }
        val manager = childFragmentManager
        feedMoreDialog?.run {
            show(manager, "feedMoreDialog")
            // The delete row is set 100 ms after show, because DialogFragment.show commits its
            // transaction asynchronously.
            postTaskDelayed({
                updateFeedMoreDialog(this@run)
            }, 100L)
        }
    }

    private fun onFeedMoreClick(dialog: FeedMoreDialog, view: View) {
        when (view.id) {
            R.id.fmd_celebrate_srl -> {
                operateFeed(selectedFeed, 4)
            }
            R.id.fmd_comment_ll -> {
                openReplyPanel()
            }
            R.id.fmd_del_ll -> {
                // Only the left button deletes; the right button just closes the confirmation.
                CommonDialog(dialog.context, "删除该条动态？", null)
                    .setLeftText("")
                    .setRightText("")
                    .setListener(object : CommonDialog.ButtonClickListener {
                        override fun onLeftClick() {
                            deleteFeed(selectedFeed)
                        }

                        override fun onRightClick() {
                        }

                    }).show()
            }
            R.id.fmd_like_srl -> {
                operateFeed(selectedFeed, 1)
            }
            R.id.fmd_love_srl -> {
                operateFeed(selectedFeed, 3)
            }
            R.id.fmd_top_line -> {
                // Tapping the top line closes the menu.
                feedMoreDialog?.dismissAllowingStateLoss()
            }
        }
    }

    private fun updateFeedMoreDialog(dialog: FeedMoreDialog) {
        // Reads selectedFeed when the delay elapses, so the dialog reflects whichever feed is
        // selected at that moment.
        selectedFeed?.run {
            dialog.setDelVisibility(!this.isMine())
        }
    }

    private fun openReplyPanel() {
        // Reopens the panel in the last used mode. Anything other than "text", including no stored
        // value, opens voice input.
        if (Prefs.getString("last_reply_type") == "text") {
            showTextInput()
        } else {
            showVoiceInput()
        }
    }

    private fun showVoiceInput() {
        EventBus.getDefault()
            .post(ActionTypeEvent(ActionTypeEvent.ActionType.TYPE_HIDE_TABBAR))
        // Stores the mode, so the next panel opens in voice mode.
        Prefs.putString("last_reply_type", "voice")
        show(R.id.di_panel_ll, R.id.di_panel_touch_ll, R.id.di_panel_cancel)
        // The text field is made invisible rather than gone, so the panel keeps its layout.
        setInvisible(R.id.di_panel_et)
        val textView = findView<View?>(R.id.di_panel_switch_tv) as TextView
        val drawable = textView.resources.getDrawable(R.drawable.adb_btn_input)
        // setCompoundDrawables draws nothing unless the drawable has bounds, so its intrinsic
        // minimum size is set first.
        drawable.setBounds(
            0,
            0, drawable.minimumWidth, drawable.minimumHeight
        )
        textView.setCompoundDrawables(null, null, drawable, null)
        Analytics.trackCommentVoice()
        KeyboardUtils.hide(findView<View?>(R.id.di_panel_et))
        (findView<View?>(R.id.btnAudio) as WaveImageView).stopWaves()
        // Updates the recorder's permission flag each time voice input opens.
        checkPermissions()
    }

    /**
     * Returns false when the host is not MainActivity; in that case the recorder's flag is left
     * unchanged.
     */
    private fun checkPermissions(): Boolean {
        var isGranted = false
        if (activity is MainActivity) {
            val audioView = findView<View?>(R.id.btnAudio) as WaveImageView
            isGranted = (activity as MainActivity).hasPermissions()
            audioView.permissionGranted = isGranted
        }
        return isGranted
    }

    /**
     * Public hook that enables recording once the host reports the permission was granted.
     */
    fun onPermissionGranted() {
        (findView<View?>(R.id.btnAudio) as WaveImageView).permissionGranted = true
    }

    private fun showTextInput() {
        EventBus.getDefault().post(ActionTypeEvent(ActionTypeEvent.ActionType.TYPE_HIDE_TABBAR))
        Prefs.putString("last_reply_type", "text")
        show(R.id.di_panel_ll, R.id.di_panel_et)
        // Replying to a comment shows its author's nick as the hint; replying to the feed leaves
        // the hint empty.
        if (selectedComment == null) {
            findEditText(R.id.di_panel_et)?.hint = ""
        } else {
            findEditText(R.id.di_panel_et)?.hint = "${selectedComment?.operateNick}："
        }
        hide(R.id.di_panel_touch_ll, R.id.di_panel_cancel)
        val textView = findView<View?>(R.id.di_panel_switch_tv) as TextView
        val drawable = textView.resources.getDrawable(R.drawable.adb_btn_voice)
        drawable.setBounds(
            0,
            0, drawable.minimumWidth, drawable.minimumHeight
        )
        textView.setCompoundDrawables(null, null, drawable, null)
        Analytics.trackCommentText()
        // Posted so the field is already visible when focus and the keyboard are requested.
        postTask {
            focusTextInput()
        }
        (findView<View?>(R.id.btnAudio) as WaveImageView).stopWaves()
    }

    private fun focusTextInput() {
        findEditText(R.id.di_panel_et)?.run {
            KeyboardUtils.show(this)
            // Installed again on every call, replacing the earlier listener. Returning true
            // consumes the enter, send or done action.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_NULL
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                ) {
                    val editText = findView<View?>(R.id.di_panel_et) as EditText
                    val content: CharSequence = editText.text.toString()
                    // Sending an empty field closes the panel instead of posting a reply.
                    if (TextUtils.isEmpty(content)) {
                        resetInputPanel()
                    } else {
                        // The field is cleared before the request, so its text is not kept if the
                        // request fails.
                        editText.text.clear()
                        sendTextReply(content.trim().toString())
                    }
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun sendTextReply(content: String) {
        // Rejects text that is empty once trimmed.
        if (TextUtils.isEmpty(content.trim())) {
            showMessage("")
            return
        }
        sendReply(content.trim(), null, 0)
    }

    private fun sendReply(
        content: String?,
        voice: String?,
        voiceTime: Int
    ) {
        val feed = selectedFeed
        if (feed == null) {
            showMessage("无效动态回复：未选动态")
            return
        }
        // At least one of text or voice must be non-empty.
        if ((TextUtils.isEmpty(content) && TextUtils.isEmpty(voice))) {
            showMessage("无效动态回复：回复无内容($content | $voice)")
            return
        }
        showLoading("")
        val param = FeedOperateParam(feed.id, 0, 2)
        param.uid = LoginManager.deviceInfo?.friendId ?: 0
        selectedComment?.run {
            param.toId = operateId
        }
        // A voice URL takes precedence; when it is present, the text content is not sent.
        if (!TextUtils.isEmpty(voice)) {
            param.voiceUrl = voice
            param.voiceTime = voiceTime
        } else {
            param.content = content?.trim() ?: ""
        }
        CameraApi.operateFeed(
            param,
            { result ->
                dismissLoading()
            }, { error, code ->
                dismissLoading()
                showMessage("$error $code")
            }
        )
    }

    private fun uploadVoice(path: String?, voiceTime: Int) {
        if (path != null) {
            // A path whose file is missing is reported and nothing is uploaded.
            if (!File(path).exists()) {
                showMessage("上传语音不存在：$path")
                return
            }
            CameraApi.uploadFile(path, { result ->
                sendReply(null, result as String, voiceTime)
                try {
                    // The local recording is deleted after both success and failure; a failed
                    // delete is ignored.
                    File(path).delete()
                } catch (e: Exception) {
                }
            }) { error, code ->
                showMessage("$error $code")
                try {
                    File(path).delete()
                } catch (e: Exception) {
                }
            }
        } else {
            showMessage("无上传语音路径")
        }
    }

    private fun startCamera(fragment: Fragment, cameraMode: Int, requestCode: Int) {
        val camera = SimpleCameraX.of()
        camera.isAutoRotation(true)
        if (cameraMode == SelectMimeType.ofAll()) {
            camera.setCameraMode(SelectMimeType.ofAll())
        } else {
            camera.setCameraMode(cameraMode)
        }
        // The frame rate and bit rate apply to video recorded through this camera.
        camera.setVideoFrameRate(25)
        camera.setVideoBitRate(1638400)
        camera.isDisplayRecordChangeTime(true)
        camera.isManualFocusCameraPreview(true)
        camera.isZoomCameraPreview(true)
        // A denied permission shows showCameraPermissionDialog, which lets the user go to
        // settings.
        camera.setPermissionDeniedListener(OnSimpleXPermissionDeniedListener { context, permission, code ->
            showCameraPermissionDialog(context, permission, code)
        })
        camera.setPermissionDescriptionListener(object : OnSimpleXPermissionDescriptionListener {
            override fun onPermissionDescription(context: Context?, parentView: ViewGroup?, permission: String) {
                // The permission explanation overlay comes from FeedsEditActivity's shared
                // helpers, the same ones the gallery picker uses.
                FeedsEditActivity.addPermissionDescription(true, parentView, arrayOf(permission))
            }

            override fun onDismiss(parentView: ViewGroup?) {
                FeedsEditActivity.removePermissionDescription(parentView)
            }
        })
        camera.setImageEngine(CameraImageEngine { context, url, imageView ->
            loadCameraImage(context, url, imageView)
        })
        // Started with the selector's requestCode, so the capture comes back to the picker that
        // launched it.
        camera.start(fragment.requireActivity(), fragment, requestCode)
    }

    private fun showCameraPermissionDialog(context: Context, permission: String?, requestCode: Int) {
        val dialog = RemindDialog.buildDialog(
            context,
            if (TextUtils.equals(permission, "android.permission.RECORD_AUDIO"))
                "缺少麦克风权限\n可能会导致录视频无法采集声音"
            else
                "缺少相机权限\n可能会导致不能使用摄像头功能"
        )
        dialog.setButtonText("")
        dialog.setButtonTextColor(-8552961)
        dialog.setContentTextColor(-13421773)
        dialog.setOnDialogClickListener {
            // Opens the app's settings screen. The context must be an Activity, or the cast
            // throws.
            SimpleXPermissionUtil.goIntentSetting(context as Activity, requestCode)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun loadCameraImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    private fun createResultListener(): OnResultCallbackListener<LocalMedia> {
        // Shared by the camera and gallery pickers. The results go through
        // ImagePicker.handleResult and are then passed under the key "localMedia" to
        // FeedsEditActivity; a cancel does nothing.
        return object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>) {
                ImagePicker.handleResult(result)
                val intent = Intent(context, FeedsEditActivity::class.java)
                intent.putParcelableArrayListExtra("localMedia", result)
                startActivity(intent)
            }

            override fun onCancel() {
            }
        }
    }

    private fun openCameraPicker() {
        // The camera interceptor sends capture to startCamera instead of the picker's own camera.
        PictureSelector.create(this)
            .openCamera(SelectMimeType.ofAll())
            .isOriginalControl(false)
            .setCameraInterceptListener(createCameraInterceptor())
            .setVideoThumbnailListener(ImagePicker.getVideoThumbnailListener())
            .setCompressEngine(ImagePicker.getCompressEngine())
            .forResult(createResultListener())
    }

    private fun openGalleryPicker() {
        val selectorStyle = PictureSelectorStyle()
        ImagePicker.applyStyle(selectorStyle)
        // Allows up to 9 items in multiple-select mode, at most 1 of them a video, and only videos
        // between 1 and 300 seconds long.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofAll())
            .setSelectorUIStyle(selectorStyle)
            .setImageEngine(CoilImageEngine())
            .setCompressEngine(ImagePicker.getCompressEngine())
            .setSandboxFileEngine { context, srcPath, mimeType, call ->
                call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mimeType))
            }
            .setCameraInterceptListener(createCameraInterceptor())
            .setSelectLimitTipsListener(object : OnSelectLimitTipsListener {
                override fun onSelectLimitTips(
                    context: Context?,
                    media: LocalMedia?,
                    config: SelectorConfig?,
                    limitType: Int
                ): Boolean {
                    return false
                }
            })
            .setPermissionDescriptionListener(object : OnPermissionDescriptionListener {
                override fun onPermissionDescription(fragment: Fragment?, permissionArray: Array<String>?) {
                    FeedsEditActivity.addPermissionDescription(
                        false,
                        fragment?.view as? ViewGroup,
                        permissionArray ?: arrayOf()
                    )
                }

                override fun onDismiss(fragment: Fragment?) {
                    FeedsEditActivity.removePermissionDescription(fragment?.view as? ViewGroup)
                }
            })
            .setPreviewInterceptListener { context, position, totalNum, page, currentBucketId, currentAlbumName, isShowCamera, data, isBottomPreview ->
                showCustomPreview(
                    context,
                    position,
                    totalNum,
                    page,
                    currentBucketId,
                    currentAlbumName,
                    isShowCamera,
                    data,
                    isBottomPreview
                )
            }
            .setPermissionDeniedListener(createPermissionDeniedListener())
            .setAddBitmapWatermarkListener(null)
            .isAutoVideoPlay(true)
            .isLoopAutoVideoPlay(true)
            .isPageSyncAlbumCount(true)
            .setFilterVideoMinSecond(1)
            .setFilterVideoMaxSecond(300)
            .setFilterMaxFileSize(104857600L)
            .setSelectMaxFileSize(104857600L)
            .setQueryFilterListener { media ->
                filterMedia(media)
            }
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .setLanguage(LanguageConfig.UNKNOWN_LANGUAGE)
            .setOutputCameraDir(null)
            .isDisplayTimeAxis(false)
            .isOnlyObtainSandboxDir(false)
            .isPageStrategy(false)
            .isOriginalControl(false)
            .isDisplayCamera(false)
            .isFastSlidingSelect(true)
            .isWithSelectVideoImage(false)
            .isPreviewFullScreenMode(true)
            .isVideoPauseResumePlay(true)
            .isPreviewZoomEffect(true)
            .isPreviewImage(true)
            .isPreviewVideo(true)
            .isPreviewAudio(false)
            .setImageSpanCount(3)
            .isMaxSelectEnabledMask(true)
            .isDirectReturnSingle(false)
            .setMaxSelectNum(9)
            .setMaxVideoSelectNum(1)
            .isGif(false)
            .forResult(createResultListener())
    }

    /**
     * Shows the picker's preview through CustomPreviewFragment instead of the built-in screen. The
     * context must be a FragmentActivity.
     */
    private fun showCustomPreview(
        context: Context,
        position: Int,
        totalNum: Int,
        page: Int,
        currentBucketId: Long,
        currentAlbumName: String?,
        isShowCamera: Boolean,
        data: ArrayList<LocalMedia>?,
        isBottomPreview: Boolean
    ) {
        val fragment = CustomPreviewFragment.newInstance()
        fragment.setInternalPreviewData(
            isBottomPreview,
            currentAlbumName,
            isShowCamera,
            position,
            totalNum,
            page,
            currentBucketId,
            data
        )
        FragmentInjectManager.injectFragment(context as FragmentActivity, CustomPreviewFragment.TAG, fragment)
    }

    private fun createPermissionDeniedListener(): OnPermissionDeniedListener {
        return object : OnPermissionDeniedListener {
            override fun onDenied(
                fragment: Fragment?,
                permissionArray: Array<String>?,
                requestCode: Int,
                call: OnCallbackListener<Boolean>?
            ) {
                // Reports false back to the picker, which means the permission was not granted.
                call?.onCall(false)
            }
        }
    }

    private fun previewImages(feed: FeedBean, position: Int) {
        val selectList = ArrayList<LocalMedia>()
        // Each image URL becomes a remote JPEG item. A feed with no images gives an empty list.
        feed.imgUrl?.forEach { image ->
            selectList.add(
                LocalMedia.generateHttpAsLocalMedia(
                    image.imgUrl,
                    PictureMimeType.ofJPEG()
                )
            )
        }
        PictureSelector.create(this)
            .openPreview()
            .setImageEngine(CoilImageEngine())
            // 外部预览监听事件(长按、角标等事件监听)
            .setExternalPreviewEventListener(object : OnExternalPreviewEventListener {
                override fun onPreviewDelete(position: Int) {
                }

                override fun onLongPressDownload(context: Context?, media: LocalMedia?): Boolean {
                    return false
                }
            })
            .startActivityPreview(position, false, selectList)
    }

    private fun previewVideo(feed: FeedBean) {
        val selectList = ArrayList<LocalMedia>()
        val video = feed.video
        // Feeds without a video open nothing.
        if (video != null) {
            selectList.add(
                LocalMedia.generateHttpAsLocalMedia(
                    video.videoUrl
                )
            )
            PictureSelector.create(this)
                .openPreview()
                .setImageEngine(CoilImageEngine())
                // 外部预览监听事件(长按、角标等事件监听)
                .setExternalPreviewEventListener(object : OnExternalPreviewEventListener {
                    override fun onPreviewDelete(position: Int) {
                    }

                    override fun onLongPressDownload(context: Context?, media: LocalMedia?): Boolean {
                        return false
                    }
                })
                .isAutoVideoPlay(true)
                .isLoopAutoVideoPlay(true)
                .startActivityPreview(0, false, selectList)
        }
    }

    private fun createCameraInterceptor(): OnCameraInterceptListener {
        return OnCameraInterceptListener { fragment, cameraMode, requestCode ->
            startCamera(fragment, cameraMode, requestCode)
        }
    }

    private fun filterMedia(media: LocalMedia): Boolean {
        // Returns false for every item.
        return false
    }

}
