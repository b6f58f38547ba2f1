/*
 * Shows a search screen whose single list holds one of four content sets: recommended music,
 * popular video, music search results or video search results. From the list, the user can book a
 * chosen item for playback on a device. Tab clicks, the clear button and the search button all go
 * through loadSearchResults. It maps the checked tab and whether the keyword is empty to a type
 * code from 0 to 3, then either reuses the built-in lists through loadData or queries CameraApi.
 * Every result reaches updateList, which copies it into that type's cached list and posts it to
 * the shared adapter. Tapping an item stores it in selectedItem and opens the on-demand panel with
 * a freshly set-up date-time picker; submitOnDemand then turns that item and the picked time into
 * a listen or look request.
 */
package com.obdarex.homecamera.fragment

import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.wasabeef.glide.transformations.BlurTransformation
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.obdarex.common.activity.ViewUtils
import com.obdarex.common.fragment.CommonFragment
import com.obdarex.common.util.Analytics
import com.obdarex.common.util.DimenUtils
import com.obdarex.common.util.KeyboardUtils
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.bean.ListenDemandParam
import com.obdarex.homecamera.bean.LookDemandParam
import com.obdarex.homecamera.bean.MusicBean
import com.obdarex.homecamera.bean.MusicRecommend
import com.obdarex.homecamera.bean.VideoBean
import com.obdarex.homecamera.bean.VideoRecommend
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.wheelpicker.DateTimePicker
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale

class SearchFragment: CommonFragment() {
    /**
     * Type codes 0 and 1 name the built-in lists; the search codes 2 (music) and 3 (video) appear
     * as bare numbers and are always the matching tab code plus 2.
     */
    companion object {
        private const val TYPE_MUSIC = 0
        private const val TYPE_MOVIE = 1
    }

    private lateinit var typeMusicCb: RadioButton
    private lateinit var typeMovieCb: RadioButton
    private var recyclerView: RecyclerView? = null
    private var searchAdapter: SearchAdapter? = null

    /*按需点播控件*/
    private var dateTimePicker: DateTimePicker? = null
    private var yearTextView: TextView? = null
    private var nowTextView: TextView? = null

    /**
     * Cached list for type 0. loadData stores it empty before its first request so later calls
     * reuse it, and updateList refills this same instance in place.
     */
    private var recommendList: ArrayList<Any>? = null
    /**
     * Cached list for type 1, kept the same way as recommendList.
     */
    private var hotList: ArrayList<Any>? = null
    /**
     * Results for type 2, refilled on every music search.
     */
    private var musicResults: ArrayList<Any>? = null
    /**
     * Results for type 3; updateList also sends any code above 2 here.
     */
    private var movieResults: ArrayList<Any>? = null
    /**
     * Item last tapped in the list, set by the item click listener and read by submitOnDemand to
     * choose between a listen and a look request.
     */
    private var selectedItem: Any? = null
    /**
     * Together with currentKeyword, lets loadSearchResults skip a request identical to the
     * previous one; -1 matches no type, so the first call through it always loads.
     */
    private var currentType = -1
    private var currentKeyword = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    override fun initViews(rootView: View) {
        // These radio buttons are checked and unchecked by hand in onClick rather than by a group.
        typeMusicCb = findCachedView(R.id.search_type_music) as RadioButton
        typeMovieCb = findCachedView(R.id.search_type_movie) as RadioButton
        findEditText(R.id.search_key_et)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The clear icon is hidden while the box is empty and shown as soon as it has
                // text.
                findCachedView(R.id.search_et_clear_iv)?.visibility = if (s.toString().isEmpty()) View.GONE else View.VISIBLE
            }
        })
        // Every listed view is handled in onClick.
        setClickListenersById(R.id.search_back_iv, R.id.search_bind_device_search_tv, R.id.search_et_clear_iv,
        R.id.search_type_music, R.id.search_type_movie, R.id.search_on_demand_cancel_tv, R.id.search_on_demand_confirm_tv)
        // Builds the list and starts the first loads, so the list fills without any user action.
        initRecyclerView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The picker and its two labels are bound here; setupDateTimePicker uses them only once
        // the panel is opened.
        dateTimePicker = view.findViewById(R.id.search_on_demand_dt)
        yearTextView = findTextView(R.id.search_on_demand_dt_year_tv)
        nowTextView = findTextView(R.id.search_on_demand_now_tv)
    }

    /**
     * Sets up the picker each time the panel opens. The range runs from now to 31 December of next
     * year, the year and seconds wheels are hidden, and the year appears in yearTextView instead.
     */
    private fun setupDateTimePicker() {
        dateTimePicker?.apply {
            setDividerThickness(1)
            setDividerColor(Color.TRANSPARENT)
            // If the color string cannot be parsed, runCatching falls back to gray instead of
            // throwing.
            setTextColor(runCatching { Color.parseColor("") }.getOrDefault(Color.GRAY))
            setSelectedTextColor(Color.BLACK)
            setSelectedTypeface(Typeface.DEFAULT_BOLD)
            setWheelItemCount(5)
            val currentCalendar = Calendar.getInstance(Locale.getDefault())
            // The indexed set calls Calendar.set(year, month, date): for current year Y this gives
            // 31 December of Y+1, keeping the current time of day.
            currentCalendar[currentCalendar[Calendar.YEAR] + 1, Calendar.DECEMBER] = 31
            maxDate = currentCalendar.timeInMillis
            isYearViewShown = false
            isSecondViewShown = false
            setFormatter("", "", "", "", "", "")
            // The lower bound is the moment of setup, so times already past cannot be picked.
            minDate = System.currentTimeMillis()
            // A wheel change updates the year label and dims nowTextView to 0.1 alpha; setup
            // resets it to 0.8, so full visibility marks only the untouched initial value.
            setOnChangedListener { picker, newYear, month, dayOfMonth, hour, minute, second ->
                Logger.debug("DateTimePicker:" + newYear + "" + (month + 1) + "" + dayOfMonth + "" + hour + "" + minute
                        + "" + second + ""
                )
                yearTextView?.text = newYear.toString()
                nowTextView?.run {
                    alpha = 0.1f
                    text = ""
                }
            }
            // Inside apply, year is the picker's own property, so the label starts at the picker's
            // current year.
            yearTextView?.text = year.toString()
            nowTextView?.run {
                alpha = 0.8f
                text = ""
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.search_back_iv -> activity?.finish()
            R.id.search_type_music -> {
                typeMusicCb.isChecked = true
                typeMovieCb.isChecked = false
                loadSearchResults(TYPE_MUSIC)
            }
            R.id.search_type_movie -> {
                typeMusicCb.isChecked = false
                typeMovieCb.isChecked = true
                loadSearchResults(TYPE_MOVIE)
            }
            R.id.search_et_clear_iv -> {
                findEditText(R.id.search_key_et)?.text?.clear()
                // The key was just cleared, so loadSearchResults maps this back to the built-in
                // list of the checked tab.
                loadSearchResults(if (typeMusicCb.isChecked) TYPE_MUSIC else TYPE_MOVIE)
            }
            // Passes search code 2 or 3; with an empty keyword, loadSearchResults turns it back
            // into 0 or 1.
            R.id.search_bind_device_search_tv -> loadSearchResults(if (typeMusicCb.isChecked) 2 else 3)
            // Passing false only hides the panel; the default true would also finish the activity.
            R.id.search_on_demand_cancel_tv -> dismissOnDemand(false)
            R.id.search_on_demand_confirm_tv -> submitOnDemand()
        }
    }

    /**
     * 收起按需点播页面
     * @param exitActivity 是否退出当前页面
     */
    private fun dismissOnDemand(exitActivity: Boolean = true) {
        // Hiding is posted, while finish below runs at once, before the posted hide.
        postTask {
            findCachedView(R.id.search_on_demand_ll)?.run {
                ViewUtils.hide(this)
            }
            findCachedView(R.id.search_on_demand_gs_bg)?.run {
                ViewUtils.hide(this)
            }
        }
        if (exitActivity) {
            activity?.finish()
        }
    }

    /**
     * Needs a selected device, then reads the picker value and builds a request from
     * selectedItem's type. On success it shows a message, hides the panel, finishes the activity
     * and records analytics. On failure it shows a message and leaves the panel open. A null time
     * or an item of any other type sends nothing.
     */
    private fun submitOnDemand() {
        if (LoginManager.deviceInfo == null) {
            Logger.error("您没有选择设备")
            return
        }
        // Unchecked cast: this id must be the DateTimePicker, the same view held in
        // dateTimePicker.
        val time = (findCachedView(R.id.search_on_demand_dt) as DateTimePicker).value
        time?.run {
            Logger.debug("time: ${this@SearchFragment} $selectedItem")
            selectedItem?.run {
                if (this is MusicRecommend) {
                    // Music items become a ListenDemandParam keyed by contentId; fillUid adds the
                    // device and user fields before it is sent.
                    ListenDemandParam(
                        time, this.contentId, 1, null, this.fetchName(),
                        this.fetchIcon()).also { it.fillUid() }.run {
                        CameraApi.listenDemand(this, { response ->
                            Logger.debug("歌曲推荐成功：$response")
                            showMessage("点播歌曲成功")
                            // The default argument also finishes the activity after a successful
                            // booking.
                            dismissOnDemand()
                            Analytics.trackDemandMusicSuccess()
                        }, { message, code ->
                            Logger.debug("$message, $code")
                            showMessage("")
                        })
                    }
                } else if (this is MusicBean) {
                    ListenDemandParam(
                        time, this.contentId, 1, null, this.fetchName(),
                        this.fetchIcon()).also { it.fillUid() }.run {
                        CameraApi.listenDemand(this, { response ->
                            Logger.debug("搜索音乐成功：$response")
                            showMessage("点播歌曲成功")
                            dismissOnDemand()
                            Analytics.trackDemandMusicSuccess()
                        }, { message, code ->
                            Logger.debug("$message, $code")
                            showMessage("")
                        })
                    }
                } else if (this is VideoRecommend) {
                    // Video items use LookDemandParam keyed by sourceId; VideoRecommend's value is
                    // turned into a string, while VideoBean's is passed as is.
                    LookDemandParam(
                        time, this.sourceId.toString(), null, this.fetchName(), this.fetchIcon()).also { it.fillUid() }.run {
                        CameraApi.lookDemand(this, { response ->
                            Logger.debug("视频推荐成功：$response")
                            showMessage("点播影视剧成功")
                            dismissOnDemand()
                            Analytics.trackDemandVideoSuccess()
                        }, { message, code ->
                            Logger.debug("$message, $code")
                            showMessage("")
                        })
                    }
                } else if (this is VideoBean) {
                    LookDemandParam(
                        time, this.sourceId, null, this.fetchName(), this.fetchIcon()).also { it.fillUid() }.run {
                        CameraApi.lookDemand(this, { response ->
                            Logger.debug("搜索视频成功：$response")
                            showMessage("点播影视剧成功")
                            dismissOnDemand()
                            Analytics.trackDemandVideoSuccess()
                        }, { message, code ->
                            Logger.debug("$message, $code")
                            showMessage("")
                        })
                    }
                }
            }
        }
    }

    /**
     * Fills uid, nick and avatar on either demand param type and leaves any other receiver
     * unchanged; uid falls back to 0 when no device is set.
     */
    private fun Any.fillUid() {
        this.run {
            when (this) {
                is ListenDemandParam -> this.also {
                    it.uid = LoginManager.deviceInfo?.friendId ?: 0
                    it.nick = LoginManager.getUserName()
                    it.avatar = LoginManager.getUserAvatar()
                }
                is LookDemandParam -> this.also {
                    it.uid = LoginManager.deviceInfo?.friendId ?: 0
                    it.nick = LoginManager.getUserName()
                    it.avatar = LoginManager.getUserAvatar()
                }
            }
        }
    }

    /**
     * 获取响应的数据
     */
    private fun loadSearchResults(type: Int) {
        // Derives the real type from the tab code and the trimmed keyword. A non-empty keyword
        // moves 0 or 1 up to 2 or 3, and an empty one moves 2 or 3 down to 0 or 1. Example: the
        // music tab (0) with keyword "abc" gives 2, and the search button on music (2) with an
        // empty box gives 0.
        val searchKey = findEditText(R.id.search_key_et)?.text.toString().trim()
        var realType = type
        searchKey.run {
            if (this.isEmpty()) {
                if (realType > TYPE_MOVIE) {
                    realType -= 2
                }
            } else {
                if (realType < 2) {
                    realType += 2
                }
            }
        }
        // Repeating the same type and keyword, such as tapping the already checked tab, makes no
        // request.
        if (currentType == realType && currentKeyword == searchKey) {
            Logger.debug("忽略重复行为")
            return
        }
        currentType = realType
        currentKeyword = searchKey
        // Built-in lists come from the cache or a one-time fetch, while search types always query
        // the network.
        if (realType == TYPE_MUSIC || realType == TYPE_MOVIE) {
            loadData(realType, true)
        } else if (realType == 2) {
            // The response is cast to List<Any> without a check and shown at once.
            CameraApi.searchMusic(searchKey, { response ->
                updateList(realType, response as List<Any>, true)
            }, { message, code ->
                showMessage("$message")
            })
        } else {
            CameraApi.searchVideo(searchKey, { response ->
                updateList(realType, response as List<Any>, true)
            }, { message, code ->
                showMessage("$message")
            })
        }
    }

    /**
     * Builds one SearchAdapter inside a DelegateAdapter; all four types share it, and updateList
     * swaps its data.
     */
    private fun initRecyclerView() {
        recyclerView = findView<RecyclerView?>(R.id.search_rv)
        context?.run {
            val layoutManager = VirtualLayoutManager(this)
            recyclerView?.setLayoutManager(layoutManager)
            val offsetDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                            state: RecyclerView.State) {
                    // Adds an 8 dp gap below every item.
                    outRect.set(0, 0, 0, DimenUtils.dpToPx(8f))
                }
            }

            val recycledViewPool =
                RecyclerView.RecycledViewPool()
            recyclerView?.setRecycledViewPool(recycledViewPool)
            recyclerView?.addItemDecoration(offsetDecoration)
            // Keeps up to 20 recycled views of view type 0 in the pool.
            recycledViewPool.setMaxRecycledViews(0, 20)

            val delegateAdapter = DelegateAdapter(layoutManager, true)

            val adapters = LinkedList<DelegateAdapter.Adapter<*>>()
            val linearLayoutHelper = com.alibaba.android.vlayout.layout.LinearLayoutHelper()

            searchAdapter = object : SearchAdapter(this@run, linearLayoutHelper, 0) {}

            searchAdapter?.also {
                // Starts with an empty list until the first load posts its data.
                it.setData(ArrayList<Any>())
                adapters.add(it)
                // The panel is shown before the tag is checked; a tag of any other type returns
                // early, leaving the texts, images and picker as they were.
                it.setOnItemClickListener {
                    findCachedView(R.id.search_on_demand_ll)?.run {
                        ViewUtils.show(this)
                    }
                    findCachedView(R.id.search_on_demand_gs_bg)?.run {
                        ViewUtils.show(this)
                    }
                    var icon = ""
                    var name = ""
                    var desc = ""
                    var title = ""
                    // The clicked view's tag carries the bound item; it stays in selectedItem for
                    // submitOnDemand.
                    selectedItem = it.tag
                    selectedItem?.run {
                        when(this) {
                            is MusicRecommend -> {
                                icon = this.fetchIcon()
                                name = this.fetchName()
                                desc = this.fetchDesc()
                            }
                            is MusicBean -> {
                                icon = this.fetchIcon()
                                name = this.fetchName()
                                desc = this.fetchDesc()
                            }
                            is VideoRecommend -> {
                                // Only video items set a title; music items leave it empty.
                                title = "已选择影视剧"
                                icon = this.fetchIcon()
                                name = this.fetchName()
                                desc = this.fetchDesc()
                            }
                            is VideoBean -> {
                                title = "已选择影视剧"
                                icon = this.fetchIcon()
                                name = this.fetchName()
                                desc = this.fetchDesc()
                            }
                            else -> return@setOnItemClickListener
                        }
                    }
                    findTextView(R.id.search_on_demand_title).text = title
                    // The same icon is loaded twice: plainly into the icon view, and blurred
                    // (radius 25, sampled down by 3) as the panel background.
                    Glide.with(this@run)
                        .load(icon)
                        .placeholder(R.color.transparent)
                        .into(findImageView(R.id.search_on_demand_icon))

                    Glide.with(this@run)
                        .load(icon)
                        .transform(BlurTransformation(25, 3))
                        .placeholder(R.color.colorObdarexCover)
                        .into(findImageView(R.id.search_on_demand_gs_bg))

                    findTextView(R.id.search_on_demand_name).text = name
                    findTextView(R.id.search_on_demand_desc).text = desc

                    // The picker is set up last, so its lower bound is the time of the tap.
                    setupDateTimePicker()
                }
            }

            delegateAdapter.setAdapters(adapters)
            recyclerView?.setAdapter(delegateAdapter)
            // The music list is shown first. The video list is fetched now but not displayed
            // (needUpdate false), so the movie tab can reuse it.
            loadData(TYPE_MUSIC, true)
            loadData(TYPE_MOVIE, false)
        }
    }

    /**
     * Picks the cached list for the type, creating it if needed, copies newList into it and, if
     * asked, posts it to the adapter.
     */
    private fun updateList(type: Int, newList: List<Any>, needNotify: Boolean) {
        var needToUpdate: ArrayList<Any>? = null
        when (type) {
            TYPE_MUSIC -> {
                needToUpdate = recommendList
                if (needToUpdate == null) {
                    needToUpdate = ArrayList()
                    recommendList = needToUpdate
                }
            }
            TYPE_MOVIE -> {
                needToUpdate = hotList
                if (needToUpdate == null) {
                    needToUpdate = ArrayList()
                    hotList = needToUpdate
                }
            }
            2 -> {
                needToUpdate = musicResults
                if (needToUpdate == null) {
                    needToUpdate = ArrayList()
                    musicResults = needToUpdate
                }
            }
            else -> {
                needToUpdate = movieResults
                if (needToUpdate == null) {
                    needToUpdate = ArrayList()
                    movieResults = needToUpdate
                }
            }
        }
        // Here != compares contents. When loadData passes the cached list itself, the two are
        // equal and the copy is skipped; clearing first would empty the very list being copied.
        if (needToUpdate != newList) {
            needToUpdate!!.clear()
            needToUpdate.addAll(newList)
        }
        // The posted step shows the hot tips only for types 0 and 1, hides the keyboard, hands the
        // per-type list to the adapter and scrolls back to the top.
        if (needNotify) {
            val refList = needToUpdate
            postTask {
                findCachedView(R.id.search_hot_tips)?.visibility = if (type > TYPE_MOVIE) View.GONE else View.VISIBLE
                KeyboardUtils.hide(this@SearchFragment.activity?.window?.currentFocus)
                searchAdapter?.run {
                    setData(refList)
                    notifyDataSetChanged()
                }
                recyclerView?.scrollToPosition(0)
            }
        }
    }

    /**
     * Handles only types 0 and 1; other codes do nothing. The first call stores an empty list and
     * then requests data. Later calls, including ones made while that request is pending, reuse
     * the stored list as it stands, so each request is made once per fragment.
     */
    private fun loadData(type: Int, needUpdate: Boolean) {
        if (type == TYPE_MUSIC) {
            var needToUpdate = recommendList
            if (needToUpdate == null) {
                needToUpdate = ArrayList()
                recommendList = needToUpdate
                CameraApi.getMusicRecommend({ response ->
                    updateList(type, response as List<Any>, needUpdate)
                }, { message, code ->
                    showMessage("")
                })
            } else {
                updateList(type, needToUpdate, needUpdate)
            }
        } else if (type == TYPE_MOVIE) {
            var needToUpdate = hotList
            if (needToUpdate == null) {
                needToUpdate = ArrayList()
                hotList = needToUpdate
                CameraApi.getVideoRecommend({ response ->
                    updateList(type, response as List<Any>, needUpdate)
                }, { message, code ->
                    showMessage("")
                })
            } else {
                updateList(type, needToUpdate, needUpdate)
            }
        }
    }

    /**
     * Hides the panel and its blurred background and returns false if the panel was visible;
     * returns true, changing nothing, when it was not.
     */
    fun hideOnDemandIfVisible(): Boolean {
        val onDemandPanel = findCachedView(R.id.search_on_demand_ll)
        if (onDemandPanel != null && onDemandPanel.visibility == View.VISIBLE) {
            findCachedView(R.id.search_on_demand_ll)?.run {
                ViewUtils.hide(this)
            }
            findCachedView(R.id.search_on_demand_gs_bg)?.run {
                ViewUtils.hide(this)
            }
            return false
        }
        return true
    }

    /**
     * White status and navigation bars use dark text and icons so they stay readable.
     */
    override fun applyImmersionBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .navigationBarDarkIcon(true)
            .init()
    }
}
