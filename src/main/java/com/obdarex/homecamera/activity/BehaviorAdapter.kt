/*
 * Turns a mixed list of feed posts, their comments and system notices into rows for one vlayout
 * DelegateAdapter section, inserting a day header before each run of posts from the same calendar
 * day. setData flattens the input into datas, getItemViewType maps each element's runtime class to
 * a view type, and onCreateViewHolder inflates the matching holder. onBindViewHolder first lets
 * the holder fill its views, then tags the clickable views with the row's bean and routes their
 * clicks to the single shared listener. The listener reads the bean from the view's tag and, for
 * image and video thumbnails, the slot index from R.id.view_tag. datas starts empty, so nothing
 * shows until setData runs.
 */
package com.obdarex.homecamera.activity

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.obdarex.common.activity.ViewUtils
import com.obdarex.common.activity.ViewUtils.setDebouncedClickListener
import com.obdarex.common.util.DimenUtils
import com.obdarex.common.util.Logger
import com.obdarex.common.util.TimeFormatter
import com.obdarex.homecamera.R
import com.obdarex.homecamera.bean.FeedBean
import com.obdarex.homecamera.bean.FeedCommentBean
import com.obdarex.homecamera.bean.ImageParam
import com.obdarex.homecamera.bean.SystemNotifyBean
import com.obdarex.homecamera.util.VoicePlayer

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The LayoutHelper passed in is returned unchanged from onCreateLayoutHelper, so the parent
 * DelegateAdapter lays out this section with it. layoutParams defaults to full width and content
 * height and serves as the template for every row.
 */
class BehaviorAdapter @JvmOverloads constructor(
    private val context: Context,
    private val layoutHelper: LayoutHelper,
    private var spanCount: Int,
    private val layoutParams: VirtualLayoutManager.LayoutParams = VirtualLayoutManager.LayoutParams(
        VirtualLayoutManager.LayoutParams.MATCH_PARENT,
        VirtualLayoutManager.LayoutParams.WRAP_CONTENT
    )
) : DelegateAdapter.Adapter<BehaviorAdapter.MyViewHolder>() {

    /**
     * One listener serves every clickable view in every row. It can be replaced or cleared at any
     * time, because each click callback reads it through getClickListener when the click happens,
     * not when the row is bound.
     */
    private var clickListener: View.OnClickListener? = null
    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun getClickListener(): View.OnClickListener? {
        return clickListener
    }

    /**
     * Holds the flattened rows: String day headers, FeedBean posts each followed by their
     * FeedCommentBean comments, and any other input elements in their original order. Only setData
     * rebuilds it.
     */
    private val datas = ArrayList<Any>()

    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    private fun inflate(layout: Int, parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(layout, parent, false)
    }

    /**
     * View type numbers must match getItemViewType: 1 is a header String, 2 a post, 3 a comment
     * and 6 a system notice. Any number without a case, including 0, gets the fallback holder that
     * prints the bean.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return when (viewType) {
            1 -> {
                return DayViewHolder(inflate(R.layout.behavior_item_date, parent))
            }
            2 -> {
                return FeedViewHolder(inflate(R.layout.behavior_item_feed, parent))
            }
            3 -> {
                return CommentViewHolder(inflate(R.layout.behavior_item_comment, parent))
            }
            4 -> {
                return ThumbsUpViewHolder(inflate(R.layout.behavior_item_thumbsup, parent))
            }
            5 -> {
                return SplitLineViewHolder(inflate(R.layout.behavior_item_split_line, parent))
            }
            6 -> {
                return NotifyViewHolder(inflate(R.layout.behavior_item_notify, parent))
            }
            else -> {
                return UnknownViewHolder(inflate(R.layout.behavior_item_unknown, parent))
            }
        }
    }

    /**
     * Wires click handling for up to four image slots, pairing the i-th imgUrl entry with
     * imgViews[i]. The slot order must match the order in which FeedViewHolder.bind loads images
     * for the same count, or the reported index would point at a different picture. For one to
     * three images the caller passes three views, so the index stays within the array.
     */
    private fun bindImages(imgViews: Array<ImageView>, item: FeedBean) {
        for ((index, imageParam) in (item.imgUrl ?: return).withIndex()) {
            // Stops at four because the grid has four slots; any further images only appear in the
            // "+n" label.
            if (index >= 4) {
                break
            }
            imgViews[index].let { imgView ->
                imgView.tag = item
                // The slot index travels under a second tag key so the listener can tell which
                // picture of the post was tapped. For example, the bottom-left image of a
                // four-image post reports index 2.
                imgView.setTag(R.id.view_tag, index)
                imgView.setDebouncedClickListener {
                    getClickListener()?.onClick(imgView)
                }
            }
        }
    }

    /**
     * The holder binds first. Afterwards, depending on the holder and bean types, the clickable
     * views receive the bean as their tag and a debounced click that forwards the view to the
     * shared listener.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A new LayoutParams is built from the template on each bind, so rows never share one
        // params instance.
        holder.itemView.layoutParams = VirtualLayoutManager.LayoutParams(layoutParams)
        val item = datas[position]
        holder.bind(item)
        when (holder) {
            is FeedViewHolder -> {
                if (item is FeedBean) {
                    val list = item.imgUrl
                    val size = if (list != null) list.size else 0
                    // Four or more images use the order top-left, top-right, bottom-left,
                    // bottom-right. One to three images use top-left, top-right, bottom-right,
                    // which matches the slots bind fills for three images.
                    if (size > 3) {
                        val imgViews = arrayOf(
                            holder.getLeftTopIv(),
                            holder.getRightTopIv(),
                            holder.getLeftBottomIv(),
                            holder.getRightBottomIv()
                        )
                        bindImages(imgViews, item)
                    } else if (size > 0) {
                        val imgViews =
                            arrayOf(holder.getLeftTopIv(), holder.getRightTopIv(), holder.getRightBottomIv())
                        bindImages(imgViews, item)
                    } else {
                        // A post without images makes its video thumbnail clickable with slot
                        // index 0, so the listener sees the same tag pair as for a first image.
                        if (item.video != null) {
                            holder.getVideoIv().also { imgView ->
                                imgView.tag = item
                                imgView.setTag(R.id.view_tag, 0)
                                imgView.setDebouncedClickListener {
                                    getClickListener()?.onClick(imgView)
                                }
                            }
                        }
                    }
                    // The more button is tagged and wired on every post row.
                    holder.getMoreIv().also { moreIv ->
                        moreIv.tag = item
                        moreIv.setDebouncedClickListener {
                            getClickListener()?.onClick(moreIv)
                        }
                    }
                }
            }
            is CommentViewHolder -> {
                // The avatar, nickname and text of a comment all report the same comment bean, so
                // the listener must tell them apart by the view it receives.
                if (item is FeedCommentBean) {
                    arrayOf(holder.getAvatarIv(), holder.getNickTv(), holder.getContentTv()).let { views ->
                        views.forEach { commentView ->
                            commentView.tag = item
                            commentView.setDebouncedClickListener {
                                getClickListener()?.onClick(commentView)
                            }
                        }
                    }
                    // The audio block is wired only for voice comments; for text comments bind
                    // keeps it hidden.
                    if (item.isAudio()) {
                        holder.getAudioLayout().also { audioLl ->
                            audioLl.tag = item
                            audioLl.setDebouncedClickListener {
                                getClickListener()?.onClick(audioLl)
                            }
                        }
                    }
                }
            }
            is NotifyViewHolder -> {
                // Only the notice icon is clickable.
                if (item is SystemNotifyBean) {
                    holder.getIconIv().also { imgView ->
                        imgView.tag = item
                        imgView.setDebouncedClickListener {
                            getClickListener()?.onClick(imgView)
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    /**
     * Classes are checked in the order String, FeedBean, FeedCommentBean, SystemNotifyBean. Any
     * other element type returns 0, which onCreateViewHolder sends to the fallback holder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = datas[position]
        when (item) {
            is String -> {
                return 1
            }
            is FeedBean -> {
                return 2
            }
            is FeedCommentBean -> {
                return 3
            }
            is SystemNotifyBean -> {
                return 6
            }
        }
        return 0
    }

    /**
     * Rebuilds datas from list and refreshes the whole adapter. Each post's day is compared only
     * with the previous post's day, so the input must already be ordered by time; a day that
     * appears in two separate runs gets two headers. Items of other types are appended where they
     * stand, do not affect grouping, and the day state carries over them.
     */
    fun setData(list: List<Any>) {
        if (Logger.isDebugEnabled()) {
            for ((index, any) in list.withIndex()) {
                // The index and toString are joined with no separator; for example, index 3 yields
                // a line that starts with "3" immediately followed by the item text.
                Logger.debug("" + index + any.toString())
            }
        }
        datas.clear()
        var lastDay: String? = null
        // Day strings are ten characters, year-month-day, formatted in the device's default locale
        // and time zone, so "today" follows the device clock.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Carries the last header's today flag onto every following post and comment until the
        // next header.
        var isToday = false
        list.forEach { any ->
            when (any) {
                is FeedBean -> {
                    val day = dateFormat.format(any.createTime)
                    if (!TextUtils.equals(lastDay, day)) {
                        lastDay = day
                        // Whether the day is today is recomputed only when a new day starts, not
                        // for each post.
                        isToday = TextUtils.equals(dateFormat.format(System.currentTimeMillis()), lastDay)
                        if (isToday) {
                            datas.add("")
                        } else if (TextUtils.equals(dateFormat.format(System.currentTimeMillis() - 24 * 3600 * 1000), lastDay)) {
                            datas.add("")
                        } else {
                            // For any other day, the header is characters 5 to 9 of the day
                            // string: the month and day joined by a dash.
                            datas.add("" + lastDay?.subSequence(5, 10))
                        }
                    }
                    // Today's posts get showMoreBtn true; posts from every earlier day get false.
                    any.showMoreBtn = isToday
                    datas.add(any)
                    (any.commentList)?.also { list ->
                        list.forEach { commentBean ->
                            commentBean.isToday = isToday
                            datas.add(commentBean)
                        }
                    }

                }
                else -> datas.add(any)
            }
        }
        // The whole list is redrawn; there is no diffing.
        notifyDataSetChanged()
    }


    /**
     * Each subclass casts the Any it receives in bind to the bean type that getItemViewType chose
     * it for, so a bean of the wrong type would throw ClassCastException.
     */
    abstract class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(bean: Any)

        /**
         * Callers cast the result immediately, so if an id is missing from the inflated layout,
         * the failure happens when the holder is constructed.
         */
        fun findView(vid: Int): View {
            return itemView.findViewById(vid)
        }
    }

    class UnknownViewHolder(itemView: View) : MyViewHolder(itemView) {
        private val unknownTv: TextView = itemView.findViewById(R.id.behavior_item_unknown_tv)

        /**
         * Prefixes the bean's toString; used for element types that have no dedicated layout.
         */
        override fun bind(bean: Any) {
            unknownTv.text = "unknown:" + bean
        }
    }

    class DayViewHolder(itemView: View) : MyViewHolder(itemView) {
        private val dayTv: TextView = itemView.findViewById(R.id.device_behavior_day_tv)

        override fun bind(bean: Any) {
            // Header rows always carry a String, because setData adds them that way.
            dayTv.text = bean as String
        }
    }

    class NotifyViewHolder(itemView: View) : MyViewHolder(itemView) {
        private val iconIv: ImageView = itemView.findViewById(R.id.bin_iv)
        private val textTv: TextView = itemView.findViewById(R.id.bin_txt_tv)

        fun getIconIv(): ImageView {
            return iconIv
        }

        /**
         * With a null or empty image URL, the icon shows the local rounded background. Otherwise
         * Glide loads the URL with that drawable as the placeholder. Null content shows as blank
         * text.
         */
        override fun bind(bean: Any) {
            bean as SystemNotifyBean
            if (TextUtils.isEmpty(bean.imgUrl)) {
                iconIv.setBackgroundResource(R.drawable.corners_system_notify)
            } else {
                Glide.with(iconIv).load(bean.imgUrl).placeholder(R.drawable.corners_system_notify).into(iconIv)
            }
            textTv.text = bean.content ?: ""
        }
    }

    class SplitLineViewHolder(itemView: View) : MyViewHolder(itemView) {
        override fun bind(bean: Any) {

        }
    }

    /**
     * A comment row shows either a text bubble or a voice message bar. Its getters expose the
     * views that onBindViewHolder makes clickable.
     */
    class CommentViewHolder(itemView: View) : MyViewHolder(itemView) {

        private val avatarIv: ImageView = itemView.findViewById(R.id.bic_avatar_iv)
        private val bgLayout: LinearLayout = itemView.findViewById(R.id.bic_bg_ll)
        private val nickLayout: View = itemView.findViewById(R.id.bic_nick_rl)
        private val timeTv: TextView = itemView.findViewById(R.id.bic_time_tv)
        private val nickTv: TextView = itemView.findViewById(R.id.bic_nick_tv)
        private val contentTv: TextView = itemView.findViewById(R.id.bic_comment_content_tv)
        private val audioLayout: LinearLayout = itemView.findViewById(R.id.bic_audio_ll)
        private val audioCtrlIv: ImageView = itemView.findViewById(R.id.bic_audio_ctrl_iv)
        private val audioTimeTv: TextView = itemView.findViewById(R.id.bic_audio_time)

        fun getAvatarIv(): ImageView {
            return avatarIv
        }

        fun getNickTv(): TextView {
            return nickTv
        }

        fun getContentTv(): TextView {
            return contentTv
        }

        fun getAudioLayout(): LinearLayout {
            return audioLayout
        }

        override fun bind(bean: Any) {
            bean as FeedCommentBean
            Glide.with(avatarIv).load(bean.operateAvatar).placeholder(R.color.color_photo_placeholder).into(avatarIv)
            // A reply (toId above zero) builds a styled nickname line. Each piece is inserted at
            // index 0, so the pieces end up in reverse order of insertion: the replier's bold
            // black nickname first, then the middle piece, then the bold target nickname.
            if (bean.toId > 0) {
                val content = SpannableStringBuilder()
                SpannableString(bean.toNick).also {
                    // runCatching makes a colour string that fails to parse fall back to gray
                    // instead of throwing. Span lengths use the nickname length, or 0 when it is
                    // null.
                    it.setSpan(ForegroundColorSpan(runCatching { Color.parseColor("") }.getOrDefault(Color.GRAY)), 0, bean.toNick?.length ?: 0,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    it.setSpan(StyleSpan(Typeface.BOLD), 0, bean.toNick?.length ?: 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }.also { content.insert(0, it) }
                SpannableString("").also {
                    it.setSpan(ForegroundColorSpan(runCatching { Color.parseColor("") }.getOrDefault(Color.GRAY)), 0, it.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }.also { content.insert(0, it) }
                SpannableString(bean.operateNick).also {
                    it.setSpan(ForegroundColorSpan(Color.BLACK), 0, bean.operateNick?.length ?: 0,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    it.setSpan(StyleSpan(Typeface.BOLD), 0, bean.operateNick?.length ?: 0,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }.also { content.insert(0, it) }
                nickTv.text = content
            } else {
                nickTv.text = bean.operateNick.toString()
            }
            timeTv.text = "${TimeFormatter.formatRelativeTime(bean.createTime)}"

            // 10 dp converted to pixels, used to pad the nickname row. A voice comment drops the
            // top padding and the bubble background; a text comment keeps both.
            val padding = DimenUtils.dpToPx(10f)
            if (bean.isAudio()) {
                audioLayout.visibility = View.VISIBLE
                contentTv.visibility = View.GONE
                audioTimeTv.text = bean.getVoiceTimeText()
                bgLayout.setBackgroundResource(R.color.transparent)
                nickLayout.setPadding(padding, 0, padding, 0)
                // The play/stop icon reflects VoicePlayer's current URL only at bind time. After
                // playback starts or stops, the row changes its icon only when it is bound again.
                if (TextUtils.equals(VoicePlayer.getCurrentUrl(), bean.voiceUrl)) {
                    audioCtrlIv.setBackgroundResource(R.drawable.adb_stop)
                } else {
                    audioCtrlIv.setBackgroundResource(R.drawable.adb_paly)
                }
            } else {
                audioLayout.visibility = View.GONE
                contentTv.visibility = View.VISIBLE
                contentTv.text = "${bean.content}"
                bgLayout.setBackgroundResource(R.drawable.corners_18_f3eee8)
                nickLayout.setPadding(padding, padding, padding, 0)
            }
        }
    }

    class ThumbsUpViewHolder(itemView: View) : MyViewHolder(itemView) {

        private val thumbsUpTv: TextView = itemView.findViewById(R.id.behavior_item_thumbsup_tv)
        override fun bind(bean: Any) {
            val list = bean as List<String>
            thumbsUpTv.text = "" + list
        }
    }

    /**
     * A post row shows the avatar, nickname, relative time and text, then a media area that is
     * either a 2x2 image grid or a single video thumbnail, and finally a praise summary with up to
     * three reaction icons.
     */
    class FeedViewHolder(itemView: View) : MyViewHolder(itemView) {
        private val avatarIv = findView(R.id.feed_avatar_iv) as ImageView
        private val nickTv = findView(R.id.feed_nick_tv) as TextView
        private val timeTv = findView(R.id.feed_time_tv) as TextView
        private val contentTv = findView(R.id.feed_content_tv) as TextView
        private val moreIv = findView(R.id.feed_more_iv) as ImageView

        private val gridLayout = findView(R.id.feed_item_grid_sl)
        private val leftTopIv = findView(R.id.feed_item_lt_iv) as ImageView
        private val leftBottomIv = findView(R.id.feed_item_lb_iv) as ImageView
        private val rightTopIv = findView(R.id.feed_item_rt_iv) as ImageView
        private val rightBottomIv = findView(R.id.feed_item_rb_iv) as ImageView
        /**
         * The cover and plusTv sit over the fourth slot and are shown only when a post has more
         * than four images.
         */
        private val rightBottomCoverIv = findView(R.id.feed_item_rb_cover_iv) as ImageView
        private val plusTv = findView(R.id.feed_item_plus_tv) as TextView
        private val videoIv = findView(R.id.feed_item_video_iv) as ImageView
        private val videoTimeTv = findView(R.id.feed_item_video_time_tv) as TextView

        private val praiseLayout = findView(R.id.feed_item_praise_ll)
        private val praiseIv1 = findView(R.id.praise_iv_1) as ImageView
        private val praiseIv2 = findView(R.id.praise_iv_2) as ImageView
        private val praiseIv3 = findView(R.id.praise_iv_3) as ImageView
        private val praiseCountTv = findView(R.id.feed_item_praise_count_tv) as TextView

        fun getMoreIv(): ImageView {
            return moreIv
        }

        fun getLeftTopIv(): ImageView {
            return leftTopIv
        }

        fun getLeftBottomIv(): ImageView {
            return leftBottomIv
        }

        fun getRightTopIv(): ImageView {
            return rightTopIv
        }

        fun getRightBottomIv(): ImageView {
            return rightBottomIv
        }

        fun getVideoIv(): ImageView {
            return videoIv
        }

        /**
         * Makes the slot visible before loading, because bind hides slots for smaller image counts
         * and a recycled holder may still have them hidden.
         */
        private fun loadImage(imageView: ImageView, imageParam: ImageParam) {
            ViewUtils.show(imageView)
            Glide.with(imageView).load(imageParam.imgUrl).placeholder(R.color.color_photo_placeholder).into(imageView)
        }

        fun getPraiseLayout(): View {
            return praiseLayout
        }

        /**
         * Every slot's visibility is set again on each bind, because holders are recycled between
         * posts with different media.
         */
        override fun bind(bean: Any) {
            bean as FeedBean
            Glide.with(avatarIv).load(bean.avatar).placeholder(R.color.color_photo_placeholder).into(avatarIv)
            nickTv.text = "${bean.nick}"
            timeTv.text = "${TimeFormatter.formatRelativeTime(bean.createTime)}"
            contentTv.text = (bean.content ?: "")

            // orEmpty turns a null list into an empty one, so a null list and an empty list both
            // take the video branch.
            val imgUrl = bean.imgUrl.orEmpty()
            if (imgUrl.size > 0) {
                // 图片
                ViewUtils.hide(videoIv, videoTimeTv)
                gridLayout.visibility = View.VISIBLE
                when (imgUrl.size) {
                    1 -> {
                        ViewUtils.hide(leftBottomIv, rightTopIv, rightBottomIv, plusTv, rightBottomCoverIv)
                        loadImage(leftTopIv, imgUrl[0])
                        Logger.debug("" + imgUrl[0])
                        // A single image sizes the grid from its own "width*height" string; the
                        // multi-image cases call resizeView without a size.
                        resizeView(gridLayout, imgUrl[0].imgSize)
                    }
                    2 -> {
                        loadImage(leftTopIv, imgUrl[0])
                        loadImage(rightTopIv, imgUrl[1])
                        ViewUtils.hide(leftBottomIv, rightBottomIv, plusTv, rightBottomCoverIv)
                        resizeView(gridLayout)
                    }
                    3 -> {
                        loadImage(leftTopIv, imgUrl[0])
                        loadImage(rightTopIv, imgUrl[1])
                        loadImage(rightBottomIv, imgUrl[2])
                        ViewUtils.hide(leftBottomIv, plusTv, rightBottomCoverIv)
                        resizeView(gridLayout)
                    }
                    in 4..9 -> {
                        // Four to nine images fill all four slots. The label counts from the third
                        // image, so six images show "+3".
                        loadImage(leftTopIv, imgUrl[0])
                        loadImage(rightTopIv, imgUrl[1])
                        loadImage(leftBottomIv, imgUrl[2])
                        loadImage(rightBottomIv, imgUrl[3])
                        resizeView(gridLayout)
                        if (imgUrl.size > 4) {
                            plusTv.text = "+" + (imgUrl.size - 3)
                            ViewUtils.show(plusTv, rightBottomCoverIv)
                        } else {
                            ViewUtils.hide(plusTv, rightBottomCoverIv)
                        }
                    }
                }
            } else {
                ViewUtils.hide(leftBottomIv, rightTopIv, rightBottomIv, plusTv, rightBottomCoverIv, leftTopIv)
                // For a video, the grid shows the thumbnail and duration and is sized from the
                // video's imgSize. With no video, the whole media area is hidden.
                bean.video?.also { video ->
                    ViewUtils.show(gridLayout, videoIv, videoTimeTv)
                    Glide.with(videoIv).load(video.imgUrl).placeholder(R.color.color_photo_placeholder)
                        .into(videoIv)
                    videoTimeTv.text = "" + video.getVTime()
                    resizeView(gridLayout, video.imgSize)
                } ?: ViewUtils.hide(gridLayout)
            }
            bindPraise(bean)
        }

        /**
         * The praise row is hidden when praiseVo is null or its count is zero or below. Otherwise
         * the count is shown and the first praise types are mapped to icons.
         */
        private fun bindPraise(bean: FeedBean) {
            bean.praiseVo?.also { praiseVo ->
                if (praiseVo.praiseCount > 0) {
                    praiseLayout.visibility = View.VISIBLE
                    praiseCountTv.text = "${praiseVo.praiseCount}"

                    praiseVo.praiseTypeList?.also { praiseTypeList ->
                        praiseTypeList.forEachIndexed { index, praiseType ->
                            when (index) {
                                0 -> {
                                    setPraiseBackground(praiseIv1, praiseType)
                                }
                                1 -> {
                                    setPraiseBackground(praiseIv2, praiseType)
                                }
                                2 -> {
                                    setPraiseBackground(praiseIv3, praiseType)
                                }
                            }
                        }
                    }
                    // Icon visibility follows the list size, and a list longer than three still
                    // shows only the three icons.
                    when (praiseVo.praiseTypeList?.size) {
                        0 -> {
                            ViewUtils.hide(praiseIv1, praiseIv2, praiseIv3)
                        }
                        1 -> {
                            ViewUtils.show(praiseIv1)
                            ViewUtils.hide(praiseIv2, praiseIv3)
                        }
                        2 -> {
                            ViewUtils.show(praiseIv1, praiseIv2)
                            ViewUtils.hide(praiseIv3)
                        }
                        3 -> {
                            ViewUtils.show(praiseIv1, praiseIv2, praiseIv3)
                        }
                        else -> {
                            ViewUtils.show(praiseIv1, praiseIv2, praiseIv3)
                        }
                    }
                } else {
                    praiseLayout.visibility = View.GONE
                }
            } ?: run {
                getPraiseLayout().visibility = View.GONE
            }
        }

        /**
         * Types 1, 3 and 4 map to the like, love and celebrate drawables; any other value leaves
         * the icon's background unchanged.
         */
        private fun setPraiseBackground(iv: ImageView, type: Int) {
            when (type) {
                1 -> {
                    iv.setBackgroundResource(R.drawable.fmd_like)
                }
                3 -> {
                    iv.setBackgroundResource(R.drawable.fmd_love)
                }
                4 -> {
                    iv.setBackgroundResource(R.drawable.fmd_celebrate)
                }
            }
        }

        /**
         * Sets the view's height from a "width*height" string, scaled to the view width and
         * clamped between half and four thirds of that width. A width of 0 (not yet laid out)
         * falls back to the screen width minus 90 dp, which is also written into the params. A
         * null or missing size splits into a single element, so reading wh[1] throws; that and any
         * number-parse error are swallowed, leaving the height unchanged.
         */
        private fun resizeView(view: View, imgSize: String? = null) {
            val wh = (imgSize ?: "").split("*")
            try {
                val layoutParams = view.layoutParams
                val viewWidth = view.width.let {
                    when {
                        it > 0 -> it
                        else -> (ScreenUtils.getScreenWidth() - DimenUtils.dpToPx(90f)).apply {
                            layoutParams.width = this
                        }
                    }
                }
                // Example with width 900: "1000*2000" gives 1800, which is clamped down to 1200;
                // "2000*500" gives 225, which is raised to 450; "1000*800" gives 720, which is
                // kept.
                val viewHeight = (viewWidth * (wh[1].toInt() * 1.0f / wh[0].toInt())).toInt()

                // Results of zero or below, such as from a zero height in the string, skip the
                // resize entirely.
                if (viewHeight > 0) {
                    layoutParams.height = when {
                        viewHeight > viewWidth * 4 / 3 -> {
                            viewWidth * 4 / 3
                        }
                        viewHeight < viewWidth / 2 -> {
                            viewWidth / 2
                        }
                        else -> {
                            viewHeight
                        }
                    }
                    view.layoutParams = layoutParams
                }
                Logger.debug(
                    "" + view.width + ":" + view.height + " :: " + view.measuredWidth + ":" + view.measuredHeight +
                            "  --> " + imgSize + "  " + wh
                )
            } catch (e: Exception) {

            }
        }
    }

}
