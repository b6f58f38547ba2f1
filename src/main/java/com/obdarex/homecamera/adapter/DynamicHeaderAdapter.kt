/*
 * Shows the header for the logged-in user's own device at the top of a virtual-layout page. The
 * row count is fixed by the constructor. Each bind reads LoginManager.deviceInfo at that moment to
 * fill the background image, avatar, nickname and online badge. Taps on the background and on the
 * edit icon both go to one listener, which receives the tapped view so it can tell them apart.
 */
package com.obdarex.homecamera.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.bumptech.glide.Glide
import com.obdarex.common.activity.ViewUtils
import com.obdarex.common.activity.ViewUtils.setDebouncedClickListener
import com.obdarex.homecamera.R
import com.obdarex.homecamera.util.LoginManager

open class DynamicHeaderAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private val layoutHelper: LayoutHelper
    private var itemCount: Int
    private val layoutParams: VirtualLayoutManager.LayoutParams
    private val context: Context
    private var clickListener: View.OnClickListener? = null

    /**
     * Convenience constructor: the header fills the parent's width and wraps its content height.
     */
    constructor(context: Context, layoutHelper: LayoutHelper, itemCount: Int) : this(context, layoutHelper, itemCount, VirtualLayoutManager.LayoutParams(VirtualLayoutManager.LayoutParams.MATCH_PARENT, VirtualLayoutManager.LayoutParams.WRAP_CONTENT))

    constructor(context: Context, layoutHelper: LayoutHelper, itemCount: Int, layoutParams: VirtualLayoutManager.LayoutParams) {
        this.context = context
        this.layoutHelper = layoutHelper
        this.itemCount = itemCount
        this.layoutParams = layoutParams
    }

    /**
     * The cast holds because createHeaderViewHolder is the only place this adapter's holders come
     * from.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHeaderViewHolder(holder as HeaderViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHeaderViewHolder(parent, viewType)
    }

    /**
     * Unlike a data-driven adapter, the count is whatever number was passed to the constructor.
     */
    override fun getItemCount(): Int {
        return itemCount
    }

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun getClickListener(): View.OnClickListener? {
        return clickListener
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    /**
     * Open so subclasses can use another layout; it must contain every id that HeaderViewHolder
     * looks up.
     */
    open fun createHeaderViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.dynamic_header_view, parent, false)
        return HeaderViewHolder(itemView)
    }

    open fun bindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        // Each bind sets a fresh copy of the template LayoutParams, so the shared template is
        // never attached to a view.
        holder.itemView.layoutParams = VirtualLayoutManager.LayoutParams(layoutParams)

        // Device data is read on every bind rather than stored. When it is null, the image and
        // text views are left as they were, and only the click handlers below are set.
        val deviceInfo = LoginManager.deviceInfo
        if (deviceInfo != null) {

            // The avatar shows a placeholder colour while loading. The background request has
            // none, so it stays empty until its image arrives.
            Glide.with(holder.avatarView)
                .load(deviceInfo.friendAvatar)
                .placeholder(R.color.color_photo_placeholder)
                .into(holder.avatarView)
            Glide.with(holder.backgroundView)
                .load(deviceInfo.backgroundImgUrl)
                .into(holder.backgroundView)


            holder.nickView.text = deviceInfo.fetchNick()

            holder.onlineView.text = deviceInfo.onLineText()
            holder.onlineView.setTextColor(runCatching { Color.parseColor(if (deviceInfo.online()) "" else "") }.getOrDefault(Color.GRAY))
            // The badge background switches between the online and offline drawables on each bind,
            // so a recycled header never keeps the old state.
            holder.onlineView.setBackgroundResource(if (deviceInfo.online()) R.drawable.corners_online else R.drawable.corners_offline)

        }


        // The listener gets the background view itself, so one OnClickListener can tell this tap
        // from the edit icon by view identity or id.
        holder.backgroundView?.let {
            it.setDebouncedClickListener {
                clickListener?.onClick(holder.backgroundView)
            }
        }

        holder.editView?.let {
            // The listener field is read when the tap happens, so setClickListener after binding
            // still takes effect.
            it.setDebouncedClickListener {
                clickListener?.onClick(holder.editView)
            }
        }
    }

    /**
     * Declared inner, so each holder keeps a reference to its adapter instance.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val backgroundView: ImageView = itemView.findViewById(R.id.dh_iv)
        val avatarView: ImageView = itemView.findViewById(R.id.dh_avatar_iv)
        val nickView: TextView = itemView.findViewById(R.id.dh_nick_tv)
        val editView: ImageView = itemView.findViewById(R.id.dh_nick_edit_iv)
        val onlineView: TextView = itemView.findViewById(R.id.dh_online_tv)
    }
}
