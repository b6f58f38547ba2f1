/*
 * Hosts the app's main screen, three tab fragments in one container, and routes login-time events
 * into it. showTab is the single switch point: it adds or shows the chosen fragment by tag, hides
 * the previous one, sets the system bar look and then refreshes. Invite codes, watch MACs and IM
 * pushes arrive through InviteBus, EventBus and the IM listener, and most of them end in a dialog,
 * a CameraApi call, a device-list reload and then jumpBehaviorsTab. jumpBehaviorsTab comes back to
 * showTab through an ActionTypeEvent. LoginManager.deviceInfo, the stored "last_show_device_sn"
 * and the stored watch binding are the shared state that decides which tab opens and which watch
 * is scanned for.
 */
package com.obdarex.homecamera.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.gyf.immersionbar.ImmersionBar
import com.htsmart.wristband2.WristbandManager
import com.htsmart.wristband2.bean.ConnectionState
import com.obdarex.common.net.ResponseCallback
import com.obdarex.common.util.Analytics
import com.obdarex.common.util.Logger
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R
import com.obdarex.homecamera.bean.BindWatchInfo
import com.obdarex.homecamera.bean.BindWatchResult
import com.obdarex.homecamera.bean.CameraAddContactsParam
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.bean.InfoBean
import com.obdarex.homecamera.bean.ResultBean
import com.obdarex.homecamera.bean.WatchEvent
import com.obdarex.homecamera.dialog.CommonDialog
import com.obdarex.homecamera.fragment.DeviceBehaviorsFragment
import com.obdarex.homecamera.fragment.DynamicFragment
import com.obdarex.homecamera.fragment.SettingFragment
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.homecamera.util.InviteBus
import com.obdarex.watch.WatchManager
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.liteav.ActionImEvent
import com.tencent.liteav.ActionTypeEvent
import com.tencent.liteav.trtccalling.model.impl.HhFamliyDeleteUserMsg
import com.tencent.liteav.trtccalling.model.impl.IMSignalling
import com.tencent.liteav.trtccalling.model.impl.NewMessageBean
import com.tencent.liteav.trtccalling.model.impl.SignallingMsg
import com.htsmart.wristband2.bean.data.TotalData
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    /**
     * Read only by checkWatchInviteInner, which takes the invite dialog's context from it.
     */
    private var fragmentContainer: FrameLayout? = null
    private var newMsgView //有新消息
            : View? = null
    /**
     * Holds one of the TAB_* tags and is null until the first showTab. Only updateStatusBar
     * assigns it, so while showTab builds its transaction it still names the outgoing tab.
     */
    private var currentTab: String? = null
    private var TAG = MainActivity::class.java.simpleName
    /**
     * Public accessor. It returns null before any tab has been shown.
     */
    fun getCurrentTab(): String? {
        return currentTab
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * restoreLastTab calls showTab directly, so the first tab does not depend on the EventBus
     * registration made after it.
     */
    override fun initViews() {
        super.initViews()
        fragmentContainer = findViewCached(R.id.main_fragment_container) as FrameLayout?
        newMsgView = findViewCached(R.id.main_tab_dynamic_new_msg_view)
        // Both tab buttons are handled in onClick.
        setClickListeners(findViewCached(R.id.main_tab_dynamic_ll), findViewCached(R.id.main_tab_setting_ll))
        restoreLastTab()
        EventBus.getDefault().register(this)
    }

    /**
     * Picks the first tab from the stored device id. For example, a stored "A" and a device whose
     * deviceId is "A" make that device current and open behaviors. An empty id, a null or empty
     * map, or no match opens the dynamic tab.
     */
    private fun restoreLastTab() {
        val lastShowDeviceId = Prefs.getString("last_show_device_sn")
        if (TextUtils.isEmpty(lastShowDeviceId)) {
            showTab(TAB_DYNAMIC)
        } else {
            val deviceInfos: SparseArray<DeviceInfo>? = LoginManager.deviceInfoMap
            var isChange = false
            if (deviceInfos != null) {
                val size = deviceInfos.size()
                if (size > 0) {
                    for (i in 0 until size) {
                        val deviceInfo: DeviceInfo = deviceInfos.valueAt(i)
                        if (TextUtils.equals(lastShowDeviceId, deviceInfo.deviceId)) {
                            LoginManager.deviceInfo = deviceInfo
                            showTab(TAB_BEHAVIORS)
                            isChange = true
                            break
                        }
                    }
                }
            }
            if (!isChange) {
                showTab(TAB_DYNAMIC)
            }
        }
    }

    /**
     * A "2" on the bus selects the family-invite path, and any other non-null value selects the
     * share-invite path. Both paths then read their code from OPENKEY_CODE. This runs on every
     * onResume.
     */
    private fun checkInviteBus() {
        LogUtils.a(TAG, "checkInviteBus")
        InviteBus.observe(InviteBus.OPENKEY_BUS) { data ->
            if (null != data) {
                if (TextUtils.equals(data, "2")) {
                    checkHeHuanInvite()
                } else {
                    checkInviteBehavior()
                }
            }
        }
    }

    /**
     * The share code goes to getUserInfoForShare, and both outcomes are handled inside post. The
     * code is cleared on success and on failure alike, and the loading state is hidden in both.
     */
    private fun checkInviteBehavior() {
        LogUtils.a(TAG, "checkInviteBehavior")
        InviteBus.observe(InviteBus.OPENKEY_CODE) { data ->
            if (null != data) {
                CameraApi.getUserInfoForShare(data.toString(), { resultBean ->
                    post(
                        Runnable {
                            InviteBus.clear(InviteBus.OPENKEY_CODE)
                            hideLoading()
                            val uid = resultBean.d?.user?.uid
                            val deviceInfo = LoginManager.deviceInfo
                            // The inviter is already the current device's friend, so the method
                            // only shows a toast and shows no dialog.
                            if (deviceInfo?.friendId == uid) {
                                showToast("您已在 ${resultBean.d?.user?.name} 的空间了。")
                                return@Runnable
                            }
                            // If any bound device has the inviter's uid as friendId, the user
                            // already belongs to that family. The dialog then only offers to enter
                            // it. For example, with uid 42 and a device whose friendId is 42, "进入"
                            // calls jumpBehaviorsTab for that device.
                            val deviceInfos: SparseArray<DeviceInfo> = LoginManager.deviceInfoMap
                            var desc = "邀请您加入家庭"
                            var avatar = ""
                            val size = deviceInfos.size()
                            if (size > 0) {
                                for (i in 0 until size) {
                                    val deviceInfo: DeviceInfo = deviceInfos.valueAt(i)
                                    val friendId: Int = deviceInfo.friendId
                                    // A null uid never matches, so that case falls through to the
                                    // accept dialog below.
                                    if (uid != null && friendId == uid) {
                                        desc = resultBean.d?.content ?: "邀请您加入家庭"
                                        avatar = resultBean.d?.user?.avatar ?: ""
                                        CommonDialog(this@MainActivity, desc, null, avatar)
                                            .setLeftText("取消")
                                            .setRightText("进入")
                                            .setButtonListener(object : CommonDialog.OnDialogButtonListener {
                                                override fun onRightClick() {
                                                    jumpBehaviorsTab(deviceInfo)
                                                }

                                                override fun onLeftClick() {}
                                            })
                                            .show()
                                        return@Runnable
                                    }
                                }
                            }
                            // No bound device matched, so accepting binds to the inviter through
                            // bindDevice. Rejecting does nothing.
                            desc = resultBean.d?.content ?: "邀请您加入家庭"
                            avatar = resultBean.d?.user?.avatar ?: ""
                            CommonDialog(this@MainActivity, desc, null, avatar)
                                .setLeftText("拒绝")
                                .setRightText("接受")
                                .setButtonListener(object : CommonDialog.OnDialogButtonListener {
                                    override fun onRightClick() {
                                        resultBean.d?.user?.let { user ->
                                            bindDevice(user)
                                        }
                                    }

                                    override fun onLeftClick() {}
                                })
                                .show()
                        }
                    )
                }, { msg, code ->
                    post(Runnable {
                        InviteBus.clear(
                            InviteBus.OPENKEY_CODE
                        )
                        hideLoading()
                        Logger.debug("code:$code error:$msg")
                    })
                })
            }
        }
    }

    /**
     * The MAC is cleared before bindWatchByMac runs, so the same value is not handled twice from
     * this key.
     */
    private fun checkWatchMac() {
        InviteBus.observe(InviteBus.OPENKEY_MAC) { data ->
            if (null != data) {
                InviteBus.clear(InviteBus.OPENKEY_MAC)
                bindWatchByMac(data)
            }
        }
    }

    /**
     * The family invite code must be a decimal integer string, because it is parsed with toInt
     * both for the query and for the join.
     */
    private fun checkHeHuanInvite() {
        LogUtils.a(TAG, "checkHeHuanInviteBehavior")
        InviteBus.observe(InviteBus.OPENKEY_CODE) { data ->
            if (null != data) {
                LogUtils.a(TAG, "onCheckInvitation$data")
                CameraApi.queryHhFamilyInvite(data.toString().toInt(),
                    { resultBean ->
                        post(Runnable {
                            InviteBus.clear(InviteBus.OPENKEY_CODE)
                            // The dialog takes its name, description and avatar from the query
                            // result, with empty strings for missing fields.
                            CommonDialog(this@MainActivity, resultBean.d?.name ?: "", resultBean.d?.desc ?: "", resultBean.d?.avatar ?: "")
                                .setLeftText("拒绝")
                                .setRightText("接受")
                                .setButtonListener(object : CommonDialog.OnDialogButtonListener {
                                    override fun onRightClick() {
                                        // The join uses the same code and reports success or the
                                        // server message in a toast.
                                        CameraApi.joinHhFamily(data.toString().toInt(),{
                                            showToast("加入成功")
                                        },{msg, _ ->
                                            showToast(msg?:"")
                                        })
                                    }

                                    override fun onLeftClick() {}
                                })
                                .show()
                        })

                    }, { _, _ -> post(Runnable {
                        // On a failed query the code is only cleared, and nothing is shown to the
                        // user.
                        InviteBus.clear(
                            InviteBus.OPENKEY_CODE
                        )
                    }) })
            }
        }
    }

    /**
     * Adds the inviter as a contact using the user's own name, avatar and mobile, then reloads the
     * bound device list. After that it looks in LoginManager.deviceInfoMap for the device whose
     * friendId is the inviter's uid and jumps to it. With no match, nothing more happens.
     */
    private fun bindDevice(infoBean: InfoBean) {
        CameraApi.addContacts(
            CameraAddContactsParam(
                infoBean.uid,
                LoginManager.getUserName(),
                LoginManager.getUserAvatar(),
                LoginManager.getMobile() ?: ""
            ),
            { resultBean ->
                CameraApi.getBindDeviceList(object : ResponseCallback() {
                    override fun onSuccess(data: Any?) {
                        // The map is read and the tab switched on the main thread, inside post.
                        post {
                            val deviceInfos: SparseArray<DeviceInfo> =
                                LoginManager.deviceInfoMap
                            val size = deviceInfos.size()
                            if (size > 0) {
                                for (i in 0 until size) {
                                    val deviceInfo: DeviceInfo = deviceInfos.valueAt(i)
                                    val friendId: Int = deviceInfo.friendId
                                    if (friendId == infoBean.uid) {
                                        jumpBehaviorsTab(deviceInfo)
                                        break
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(msg: String?, code: Int) {
                        if (msg != null) {
                            showToast(msg)
                        }
                    }
                })
            },
            { msg, code -> showToast(msg.toString()) })
    }

    /**
     * The id is stored first so restoreLastTab opens this device on the next start. The current
     * device is set before the event is posted, so it is already in place when onActionTypeEvent
     * calls showTab(TAB_BEHAVIORS).
     */
    private fun jumpBehaviorsTab(deviceInfo: DeviceInfo) {
        Prefs.putString("last_show_device_sn", deviceInfo.deviceId)
        LoginManager.deviceInfo = deviceInfo
        EventBus.getDefault().post(
            ActionTypeEvent(ActionTypeEvent.ActionType.TYPE_CHANGE_BEHAVIORS)
        )
    }

    /** Redraws the device cards, so their new-message dots follow the stored marks. */
    fun refresh() {
        // This flag is set on every refresh, which runs from onResume, showTab and saveNewMessage.
        LoginManager.imReady = true
        (supportFragmentManager.findFragmentByTag(TAB_DYNAMIC) as DynamicFragment?)?.refreshList()
    }

    /** Whether the microphone may be used; asks for it when not, the answer then reaching onPermissionsGranted. */
    fun hasPermissions(): Boolean = checkCameraPermissions(Manifest.permission.RECORD_AUDIO)

    /** Hands the grant to the behaviors tab's recorder; Main itself stays open. */
    override fun onPermissionsGranted() {
        (supportFragmentManager.findFragmentByTag(TAB_BEHAVIORS) as DeviceBehaviorsFragment?)?.onPermissionGranted()
    }
    /**
     * A WatchEvent with no MAC is ignored. Any other MAC starts the same bind flow used for MACs
     * that come through InviteBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActionTypeEvent(event: WatchEvent?) {
        if (event == null) {
            return
        }
        if (StringUtils.isEmpty(event.watchMac)) {
            return
        }
        val mac = event.watchMac
        if (mac != null) {
            bindWatchByMac(mac)
        }
    }

    /**
     * The same event type switches to the behaviors tab or hides or shows the tab bar. Hiding uses
     * GONE, so the bar takes no space while hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActionTypeEvent(event: ActionTypeEvent?) {
        if (event != null && event.type == ActionTypeEvent.ActionType.TYPE_CHANGE_BEHAVIORS) {
            showTab(TAB_BEHAVIORS)
        } else if (event?.type == ActionTypeEvent.ActionType.TYPE_HIDE_TABBAR) {
            findViewCached(R.id.main_tab_bar)?.visibility = View.GONE
        } else if (event?.type == ActionTypeEvent.ActionType.TYPE_SHOW_TABBAR) {
            findViewCached(R.id.main_tab_bar)?.visibility = View.VISIBLE
        }
    }

    /**
     * Handles the IM events that imMsgListener posts, on the main thread. Type 4013 is posted too,
     * but this handler has no case for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActionImEvent(event: ActionImEvent?) {
        if (event != null) {
            when (event.type) {
                // Records which device has a new message, then refreshes the cards.
                ActionImEvent.ActionType.TYPE_IM_8000 -> {
                    val data = event.data
                    if (data != null && data is NewMessageBean) {
                        saveNewMessage(data)
                    }
                }
                // After the device list reloads, the saved device is kept only if it is still in
                // the list and a current device was already set. Otherwise the current device is
                // cleared and the dynamic tab is shown. Tab changes go through post.
                ActionImEvent.ActionType.TYPE_IM_4008 -> {
                    val data = event.data
                    if (data != null && data is SignallingMsg) {
                        CameraApi.getBindDeviceList(object : ResponseCallback() {
                            override fun onSuccess(data: Any?) {
                                val lastShowId = Prefs.getString("last_show_device_sn")
                                var isShow = false
                                if (!TextUtils.isEmpty(lastShowId) && null != LoginManager.deviceInfo) {
                                    val deviceInfos: SparseArray<DeviceInfo> = LoginManager.deviceInfoMap
                                    val size = deviceInfos.size()
                                    if (size > 0) {
                                        for (i in 0 until size) {
                                            val deviceInfo: DeviceInfo = deviceInfos.valueAt(i)
                                            if (deviceInfo.deviceId == lastShowId) {
                                                LoginManager.deviceInfo = deviceInfo
                                                post { showTab(TAB_BEHAVIORS) }
                                                isShow = true
                                            }
                                        }
                                    }
                                }
                                if (!isShow) {
                                    LoginManager.deviceInfo = null
                                    post { showTab(TAB_DYNAMIC) }
                                }
                            }

                            override fun onError(msg: String?, code: Int) {}
                        })
                    }
                }
                // A notice dialog with no left button. Missing name, content or avatar fall back
                // to empty strings.
                ActionImEvent.ActionType.TYPE_IM_8006 -> {
                    val data = event.data
                    if (data != null && data is HhFamliyDeleteUserMsg) {
                        CommonDialog(
                            this@MainActivity,
                            (if (TextUtils.isEmpty(data.name)) "" else data.name) ?: "",
                            (if (TextUtils.isEmpty(data.content)) "" else data.content) ?: "",
                            (if (TextUtils.isEmpty(data.avatar)) "" else data.avatar) ?: ""
                        ).setLeftText(null).setRightText("确认").show()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * The first tab button opens the device view when a current device is set, and the device list
     * otherwise.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.main_tab_dynamic_ll -> {
                if (LoginManager.deviceInfo != null) {
                    showTab(TAB_BEHAVIORS)
                } else {
                    showTab(TAB_DYNAMIC)
                }
            }
            R.id.main_tab_setting_ll -> showTab(TAB_SETTING)
            else -> {}
        }
    }
    /**
     * Undoes the setup: the EventBus registration from initViews and the IM listener added in
     * onResume. It also stops any watch scan and drops the watch connection.
     */
    protected override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(imMsgListener)
        WatchManager.stopScan()
        WatchManager.disconnect()
    }

    fun showTab(tab: String) {
        Logger.debug("showTab:" + tab + " " + currentTab)
        // Reselecting the current tab refreshes it in place and adds nothing. Only the behaviors
        // and dynamic fragments are refreshed; reselecting the setting tab does nothing.
        if (tab == currentTab) {
            //刷新
            if (tab == TAB_BEHAVIORS) {
                (getOrCreateFragment(tab) as DeviceBehaviorsFragment).scrollToTopAndRefresh()
            }
            if (tab == TAB_DYNAMIC) {
                (getOrCreateFragment(tab) as DynamicFragment).refreshList()
            }
            return
        }
        // Analytics are counted only on a real switch to behaviors, never on reselecting it.
        if (StringUtils.equals(tab, TAB_BEHAVIORS)) {
            Analytics.trackBehaviors()
        }
        val fragment = getOrCreateFragment(tab)
        if (fragment != null) {
            // The first visit adds the fragment under its tag so findFragmentByTag finds it later.
            // Later visits show the existing instance. In both cases the outgoing tab is hidden
            // rather than removed, so each tab keeps its state.
            if (supportFragmentManager.findFragmentByTag(tab) == null) {
                val transaction: FragmentTransaction = beginFragmentTransaction().add(R.id.main_fragment_container, fragment, tab)
                supportFragmentManager.findFragmentByTag(currentTab)?.let {
                    Logger.debug("hide 0 $it")
                    transaction.hide(it)
                }
                // commitAllowingStateLoss lets the switch commit even after the state has been
                // saved, for example from a late network callback.
                transaction.commitAllowingStateLoss()
            } else {
                val transaction: FragmentTransaction = beginFragmentTransaction().show(fragment)
                Logger.debug("hide 2 $currentTab")
                supportFragmentManager.findFragmentByTag(currentTab)?.let {
                    Logger.debug("hide 3 $it")
                    transaction.hide(it)
                }
                transaction.commitAllowingStateLoss()
            }
        }
        // This runs after the transaction because it is what advances currentTab. If currentTab
        // were updated earlier, the hide step above would look up the incoming tab instead of the
        // outgoing one.
        updateStatusBar(tab)
        refresh()
    }

    /**
     * Behaviors uses a transparent status bar with keyboard handling enabled. Setting uses the
     * common colour and dynamic uses white. currentTab is updated even when the tag matches no
     * branch.
     */
    private fun updateStatusBar(tab: String) {
        when (tab) {
            TAB_DYNAMIC -> {
                ImmersionBar.with(this)
                    .statusBarColor(R.color.white)
                    .statusBarDarkFont(true)
                    .navigationBarColor(R.color.white)
                    .navigationBarDarkIcon(true)
                    .init()
            }
            TAB_BEHAVIORS -> {
                ImmersionBar.with(this)
                    .keyboardEnable(true)
                    .statusBarColor(R.color.transparent)
                    .statusBarDarkFont(true)
                    .navigationBarColor(R.color.white)
                    .navigationBarDarkIcon(true)
                    .init();
            }
            TAB_SETTING -> {
                ImmersionBar.with(this)
                    .statusBarColor(R.color.commonColor)
                    .statusBarDarkFont(true)
                    .navigationBarColor(R.color.white)
                    .navigationBarDarkIcon(true)
                    .init();
            }
        }
        currentTab = tab
    }

    /**
     * Returns the fragment already registered under the tag, or a new unattached instance; showTab
     * is what adds it. An unknown tag returns null, and showTab then skips the transaction.
     */
    private fun getOrCreateFragment(tab: String): Fragment? {
        var fragment = supportFragmentManager.findFragmentByTag(tab)
        if (fragment == null) {
            when (tab) {
                TAB_DYNAMIC -> {
                    Logger.debug("创建 DynamicFragment")
                    fragment = DynamicFragment()
                }
                TAB_BEHAVIORS -> {
                    Logger.debug("创建 DeviceBehaviorsFragment")
                    fragment = DeviceBehaviorsFragment()
                }
                TAB_SETTING -> {
                    Logger.debug("创建 SettingFragment")
                    fragment = SettingFragment()
                }
            }
        }
        return fragment
    }

    private fun beginFragmentTransaction(): FragmentTransaction {
        return supportFragmentManager.beginTransaction()
    }

    /**
     * Before super restores the fragment manager, this only logs what the saved bundle holds for
     * each tab tag. Those entries are written in onSaveInstanceState.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        if (null != savedInstanceState) {
            val tags = arrayOf(TAB_DYNAMIC, TAB_BEHAVIORS, TAB_SETTING)
            for (i in tags.indices) {
                try {
                    val tag = tags[i]
                    Logger.debug("onCreate restore fragment " + tag + "=" + supportFragmentManager.getFragment(savedInstanceState, tag))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        super.onCreate(savedInstanceState)
        // Runs on every creation, so a watch bound earlier is scanned for again as soon as the
        // screen opens.
        restoreWatchBinding()
    }

    /**
     * Reads the JSON that saveWatchData writes after a successful server bind. If it is present,
     * scanning starts for that watch.
     */
    private fun restoreWatchBinding() {
        val watchData = Prefs.getString(WatchManager.getSaveKey())
        if (!StringUtils.isEmpty(watchData)) {
            val watchBean: BindWatchInfo = GsonUtils.fromJson(watchData, BindWatchInfo::class.java)
            startWatchScan(watchBean)
        }
    }

    /**
     * 查询手表是否已被绑定，扫描
     */
    private fun bindWatchByMac(mac: String) {
        // An empty bindUserId means the watch is free, which leads to the family or bind invite. A
        // watch bound to this user is scanned for and connected. A watch bound to another user, or
        // a result with no bindInfo, leads to nothing.
        CameraApi.queryWatchBindInfo(
            mac,
            { resultBean: ResultBean<BindWatchResult> ->
                resultBean.d?.bindInfo?.let { bindWatchInfo:BindWatchInfo ->
                    if (StringUtils.isEmpty(bindWatchInfo.bindUserId)) {
                        //未被绑定，邀请绑定
                        checkWatchInvite(bindWatchInfo)
                    } else {
                        //已绑定
                        if (StringUtils.equals(LoginManager.userId, bindWatchInfo.bindUserId)) {
                            ToastUtils.showShort("手表连接中....")
                            startWatchScan(bindWatchInfo)
                        }
                    }
                }
            }, { msg: String?, code: Int ->
                showToast(
                    msg.toString()
                )
            })
    }

    private fun checkWatchInvite(watchInfo: BindWatchInfo) {
        // The device list is reloaded first, so the family check in checkWatchInviteInner sees
        // current data.
        CameraApi.getBindDeviceList(object : ResponseCallback() {
            override fun onSuccess(data: Any?) {
                post { checkWatchInviteInner(watchInfo, this@MainActivity) }
            }

            override fun onError(msg: String?, code: Int) {
                if (msg != null) {
                    showToast(msg)
                }
            }
        })
    }

    /**
     * Decides between two dialogs by checking whether the watch owner is already in the user's
     * family.
     */
    private fun checkWatchInviteInner(
        watchInfo: BindWatchInfo,
        mainActivity: MainActivity
    ) {
        val deviceInfos: SparseArray<DeviceInfo> = LoginManager.deviceInfoMap
        var currentDevice: DeviceInfo? = null
        val size = deviceInfos.size()
        if (size > 0) {
            for (i in 0 until size) {
                val deviceInfo: DeviceInfo = deviceInfos.valueAt(i)
                // The ids are compared as strings because friendId is an Int. For example,
                // friendId 17 matches deviceUserId "17", since both become "17".
                if (StringUtils.equals(deviceInfo.friendId.toString(), watchInfo.deviceUserId.toString())) {
                    currentDevice = deviceInfo
                }
            }
        }
        // An owner already in the family goes straight to the bind-watch question. Otherwise the
        // user is first invited to join the owner's family.
        if (null != currentDevice) {
            mainActivity.showBindWatchDialog(watchInfo)
        } else {
            CommonDialog(mainActivity.fragmentContainer!!.context, "邀请您加入家庭", null)
                .setLeftText("拒绝")
                .setRightText("接受")
                .setButtonListener(object : CommonDialog.OnDialogButtonListener {
                    override fun onRightClick() {
                        watchInfo.deviceUserId?.let { mainActivity.bindDeviceAppWatch(it.toInt(), watchInfo) }
                    }

                    override fun onLeftClick() {}
                })
                .show()
        }
    }

    /**
     * Follows the same contact, reload and jump steps as bindDevice, keyed by the watch owner's
     * uid. It then asks about binding the watch once the matching device is found.
     */
    private fun bindDeviceAppWatch(uid: Int, watchBean: BindWatchInfo) {
        CameraApi.addContacts(
            CameraAddContactsParam(
                uid,
                LoginManager.getUserName(),
                LoginManager.getUserAvatar(),
                LoginManager.getMobile() ?: ""
            ),
            {
                CameraApi.getBindDeviceList(object : ResponseCallback() {
                    override fun onSuccess(data: Any?) {
                        post {
                            val deviceInfos: SparseArray<DeviceInfo> =
                                LoginManager.deviceInfoMap
                            val size = deviceInfos.size()
                            if (size > 0) {
                                for (i in 0 until size) {
                                    val deviceInfo: DeviceInfo = deviceInfos.valueAt(i)
                                    val friendId: Int = deviceInfo.friendId
                                    if (friendId == uid) {
                                        jumpBehaviorsTab(deviceInfo)
                                        showBindWatchDialog(watchBean)
                                        break
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(msg: String?, code: Int) {
                        if (msg != null) {
                            showToast(msg)
                        }
                    }
                })
            },
            { msg, code -> showToast(msg.toString()) })
    }

    /**
     * Accepting starts the scan and connect for this watch. Rejecting does nothing.
     */
    private fun showBindWatchDialog(watchInfo: BindWatchInfo) {
        CommonDialog(this@MainActivity, "绑定设备", "是否绑定手表？", "")
            .setLeftText("拒绝")
            .setRightText("接受")
            .setButtonListener(object : CommonDialog.OnDialogButtonListener {
                override fun onRightClick() {
                    startWatchScan(watchInfo)
                }

                override fun onLeftClick() {}
            })
            .show()
    }

    /**
     * 开始手表扫描
     */
    private fun startWatchScan(info: BindWatchInfo?) {
        if (null == info) {
            return
        }
        // Any current connection is dropped first, so only the watch from this request stays
        // connected.
        WatchManager.disconnect()
        WatchManager.startScan(this@MainActivity, { scanResult ->
            if (!TextUtils.isEmpty(scanResult.device.name)) {
                val mac = scanResult.device.address
                if (info.mac == mac) {
                    Logger.debug("ble mac: " + mac + "  " + scanResult.device + "  " + scanResult.device + " ")
                    WatchManager.stopScan()
                    // The server-side binding is saved when the watch is found, before the
                    // connection attempt completes.
                    saveWatchData(info)
                    WatchManager.connect(scanResult.device, { state: ConnectionState, msg: String ->
                        Logger.debug("connectWatch " + state + "  " + msg)
                        // On CONNECTED, the app is told through TYPE_WATCH_CONNECTED and data
                        // observation starts. A negative sync state is shown as a toast and any
                        // other state is only logged.
                        if (state == ConnectionState.CONNECTED) {
                            EventBus.getDefault()
                                .post(
                                    ActionImEvent(
                                        ActionImEvent.ActionType.TYPE_WATCH_CONNECTED,
                                        ""
                                    )
                                )
                            WatchManager.observeData(
                                { syncState: Int, syncMsg: String ->
                                    if (syncState < 0) {
                                        showToast("同步异常：" + syncMsg)
                                    } else {
                                        Logger.debug("同步数据：" + syncMsg)
                                    }
                                }, { dataType: Int, dataObj: Any ->
                                    if (dataType == WristbandManager.TYPE_TOTAL) {
                                        val totalData = dataObj as TotalData
                                        val json: String = GsonUtils.toJson(totalData)
                                        Prefs.putString("watchTotalData", json)
                                        Logger.debug("返回概要：$totalData")
                                        reportWatchData(info)
                                        var isBind = false
                                        val deviceInfos: SparseArray<DeviceInfo>? = LoginManager.deviceInfoMap
                                        if (null != deviceInfos) {
                                            val size = deviceInfos.size()
                                            if (size > 0) {
                                                for (i in 0 until size) {
                                                    val deviceInfo: DeviceInfo = deviceInfos.valueAt(i)
                                                    if (TextUtils.equals(info.sn, deviceInfo.deviceId)) {
                                                        isBind = true
                                                    }
                                                }
                                                if (!isBind) {
                                                    WatchManager.disconnect()
                                                }
                                            }
                                        }
                                    }
                                })
                        }
                    })
                }
            }
        }, { Logger.debug("结束扫描") })
    }

    /**
     * Binds the watch owner to this user on the server. A result code of 0 records bindUserId and
     * stores the JSON that restoreWatchBinding reads. Any other code, or a failed call,
     * disconnects the watch after 5000 ms.
     */
    private fun saveWatchData(info: BindWatchInfo) {
        info.deviceUserId?.let { deviceUserId ->
            val uid = LoginManager.userId
            if (null != uid) {
                CameraApi.bindWatch(uid, deviceUserId, { resultBean ->
                    if (resultBean.c == 0) {
                        info.bindUserId = LoginManager.userId
                        Prefs.putString(WatchManager.getSaveKey(), GsonUtils.toJson(info))
                    } else {
                        postDelayed(
                            { WatchManager.disconnect() },
                            5000L
                        )
                    }
                }, { msg, code ->
                    postDelayed(
                        { WatchManager.disconnect() },
                        5000L
                    )
                })
            }
        }
        // A successful index query changes nothing. If the query fails, the watch user is
        // configured locally with fixed values.
        info.deviceUserId?.let { deviceUserId ->
            CameraApi.getWatchIndex(deviceUserId, { resultBean ->
            }, { msg, code ->
                WatchManager.configUser(info.deviceUserId!!.toInt(), true, 60, 175f, 70f)
            })
        }
    }

    /**
     * 数据上报
     */
    private fun reportWatchData(info: BindWatchInfo?) {
        // The upload is skipped unless userId parses to a non-zero uid. For example, a null or ""
        // userId leaves uid at 0 and the method returns after logging.
        var uid = 0
        val uidStr: String? = LoginManager.userId
        if (null != uidStr && uidStr.length > 0) {
            uid = uidStr.toInt()
        }
        if (uid == 0) {
            Logger.debug("uid 为空")
            return
        }
        // There must be pending connector data, a watch record and a current device. Each
        // connector is stamped with this user's uid and the owner's uid before the upload.
        if (WatchManager.getConnectors().size > 0 && null != info && null != LoginManager.deviceInfo) {
            for (connector in WatchManager.getConnectors()) {
                connector.setUid(uid)
                connector.setBindUid(info.deviceUserId?.toInt()!!)
            }
            CameraApi.uploadWatchData(WatchManager.getConnectors(), { resultBean ->
                Logger.debug(resultBean.toString())
                // The pending connectors are cleared only after a successful upload, so the same
                // records are not sent again. A failure leaves them for the next summary.
                WatchManager.getConnectors().clear()
            }) { msg, code -> Logger.debug("$msg $code") }
        }
    }

    /**
     * Each tab fragment that exists is put into the bundle under its own tag. These are the
     * entries that onCreate and onRestoreInstanceState look up.
     */
    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val tags = arrayOf(TAB_DYNAMIC, TAB_BEHAVIORS, TAB_SETTING)
        for (i in tags.indices) {
            val tag = tags[i]
            val fragment = supportFragmentManager.findFragmentByTag(tag)
            Logger.debug("onSaveInstanceState $tag=$fragment")
            if (fragment != null) {
                supportFragmentManager.putFragment(outState, tag, fragment)
            }
        }
    }

    /**
     * Only logs the restored fragments; super does the actual restoring.
     */
    protected override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val tags = arrayOf(TAB_DYNAMIC, TAB_BEHAVIORS, TAB_SETTING)
        for (i in tags.indices) {
            val tag = tags[i]
            Logger.debug("onRestoreInstanceState fragment " + tag + "=" + supportFragmentManager.getFragment(savedInstanceState, tag))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Public entry that scrolls the behaviors tab to the top and refreshes it.
     */
    fun refreshBehaviors() {
        (getOrCreateFragment(TAB_BEHAVIORS) as DeviceBehaviorsFragment?)?.scrollToTopAndRefresh()
    }

    /**
     * Runs on every resume: IM setup first, then the pending invite and MAC checks, then a refresh
     * of the device cards.
     */
    protected override fun onResume() {
        super.onResume()
        Analytics.startHomeEvent()
        initImManager()
        checkInviteBus()
        checkWatchMac()
        refresh()
    }

    /**
     * The SDK is initialised only when the application is a CameraApplication. Any exception here
     * is discarded, so the listener may simply not be added.
     */
    private fun initImManager() {
        try {
            (application as? CameraApplication)?.initSdk()
            V2TIMManager.getMessageManager().addAdvancedMsgListener(imMsgListener)
        } catch (e: Exception) {
        }
    }

    /**
     * The server's custom IM messages (IMSignalling: type and msg) become ActionImEvents; other
     * types are dropped.
     */
    private val imMsgListener = object : V2TIMAdvancedMsgListener() {
        // Only custom elements carry this signalling. Any other message type is ignored.
        override fun onRecvNewMessage(msg: V2TIMMessage) {
            if (msg.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                return
            }
            // The payload bytes are read as a JSON IMSignalling. Its msg field is turned back into
            // JSON so each type can parse it into its own bean.
            val signalling = GsonUtils.fromJson(String(msg.customElem.data), IMSignalling::class.java)
            val body = GsonUtils.toJson(signalling.msg)
            when (signalling.type) {
                ActionImEvent.TYPE_8000 -> ActionImEvent(ActionImEvent.ActionType.TYPE_IM_8000, GsonUtils.fromJson(body, NewMessageBean::class.java))
                ActionImEvent.TYPE_4008 -> ActionImEvent(ActionImEvent.ActionType.TYPE_IM_4008, GsonUtils.fromJson(body, SignallingMsg::class.java))
                ActionImEvent.TYPE_4013 -> ActionImEvent(ActionImEvent.ActionType.TYPE_IM_4013, GsonUtils.fromJson(body, SignallingMsg::class.java))
                ActionImEvent.TYPE_8006 -> ActionImEvent(ActionImEvent.ActionType.TYPE_IM_8006, GsonUtils.fromJson(body, HhFamliyDeleteUserMsg::class.java))
                else -> null
            }?.let { EventBus.getDefault().post(it) }
        }
    }

    protected override fun onStop() {
        super.onStop()
        Analytics.endHomeEvent()
    }

    /**
     * From behaviors or setting, Back returns to the device list. The activity is left only from
     * the dynamic tab.
     */
    override fun onBackPressed() {
        if (currentTab == TAB_BEHAVIORS || currentTab == TAB_SETTING) {
            showTab(TAB_DYNAMIC)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 保存新消息
     */
    private fun saveNewMessage(data: NewMessageBean) {
        // The key is per user, so each account keeps its own marks. The value is a string set, so
        // repeated messages from one device add nothing. The refresh redraws the dots from these
        // marks.
        Prefs.addToStringSet(
            "new_msg_devices_" + LoginManager.userId,
            data.deviceUid.toString()
        )
        refresh()
    }

    /**
     * These strings serve both as fragment manager tags and as the values held in currentTab.
     */
    companion object {
        private const val TAB_DYNAMIC: String = "tab_dynamic"
        private const val TAB_BEHAVIORS: String = "tab_behaviors"
        private const val TAB_SETTING: String = "tab_setting"
    }
}
