/*
 * Shows a mixed list of music and video search results as one section of a vlayout page, using the
 * same row layout for every item. `setData` replaces the whole list, dropping nulls, and triggers
 * a full redraw. `onBindViewHolder` checks each item's runtime type to choose which cover image to
 * show, loads the icon with Glide and stores the item in the row's tag. Row clicks are debounced
 * and passed to whatever listener is set at the moment of the click.
 */
package com.obdarex.homecamera.fragment

import android.content.Context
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
import com.obdarex.homecamera.bean.MusicBean
import com.obdarex.homecamera.bean.MusicRecommend
import com.obdarex.homecamera.bean.VideoBean
import com.obdarex.homecamera.bean.VideoRecommend

open class SearchAdapter : DelegateAdapter.Adapter<SearchAdapter.SearchViewHolder> {

    private val context: Context
    private val layoutHelper: LayoutHelper
    private var viewType: Int
    /**
     * Template only: each bind copies it (see `onBindViewHolder`), so no two rows share one
     * mutable params object.
     */
    private val layoutParams: VirtualLayoutManager.LayoutParams
    /**
     * Never holds null, because `setData` filters nulls out before adding.
     */
    private val items: MutableList<Any> = ArrayList()
    private var mClickListener: View.OnClickListener? = null
    /**
     * Defaults rows to full width and content height.
     */
    constructor(context: Context, layoutHelper: LayoutHelper, viewType: Int) : this(context, layoutHelper, viewType, VirtualLayoutManager.LayoutParams(VirtualLayoutManager.LayoutParams.MATCH_PARENT, VirtualLayoutManager.LayoutParams.WRAP_CONTENT))
    constructor(context: Context, layoutHelper: LayoutHelper, viewType: Int, layoutParams: VirtualLayoutManager.LayoutParams) {
        this.context = context
        this.layoutHelper = layoutHelper
        this.viewType = viewType
        this.layoutParams = layoutParams
    }

    fun setOnItemClickListener(listener: View.OnClickListener?) {
        mClickListener = listener
    }

    fun getOnItemClickListener() = mClickListener

    /**
     * `DelegateAdapter` uses this helper to place this adapter's rows within the combined layout.
     */
    override fun onCreateLayoutHelper() = layoutHelper

    /**
     * Every row inflates the same layout, whatever the view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        return SearchViewHolder(
                LayoutInflater.from(context).inflate(R.layout.search_music_item, parent, false))
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {

        holder.let {
            it.itemView.layoutParams = VirtualLayoutManager.LayoutParams(layoutParams)
            val data = items[position]
            // Holders are recycled, so both covers are hidden first. Otherwise a row that last
            // showed a video could keep its video cover when it is reused for music.
            it.musicCover?.visibility = View.GONE
            it.videoCover?.visibility = View.GONE
            // The type checks run in order and the first match wins. An item of any other type
            // keeps both covers hidden and leaves the title and description untouched.
            if(data is MusicRecommend){
                it.title?.text = data.fetchName()
                it.description?.text = data.fetchDesc()

                it.musicCover?.apply{
                    visibility = View.VISIBLE
                    // The transparent placeholder fills the cover while Glide loads the icon, so
                    // recycled rows don't flash their old image.
                    Glide.with(it.itemView.context).load(data.fetchIcon()).placeholder(R.color.transparent).into(this)
                }

            }else if(data is VideoRecommend){
                it.title?.text = data.fetchName()
                it.description?.text = data.fetchDesc()

                it.videoCover?.apply{
                    visibility = View.VISIBLE
                    Glide.with(it.itemView.context).load(data.fetchIcon()).placeholder(R.color.transparent).into(this)
                }

            }else if(data is MusicBean){
                it.title?.text = data.fetchName()
                it.description?.text = data.fetchDesc()

                it.musicCover?.apply{
                    visibility = View.VISIBLE
                    Glide.with(it.itemView.context).load(data.fetchIcon()).placeholder(R.color.transparent).into(this)
                }

            } else if (data is VideoBean) {
                it.title?.text = data.fetchName()
                it.description?.text = data.fetchDesc()
                it.videoCover?.apply{
                    visibility = View.VISIBLE
                    Glide.with(it.itemView.context).load(data.fetchIcon()).placeholder(R.color.transparent).into(this)
                }
            }
            // The listener receives only the row view, so it reads this tag to learn which item
            // was clicked.
            it.itemView.tag = data
            // The listener is looked up when the click happens, not when the row is bound.
            // Replacing it later therefore affects rows already on screen, and a null listener
            // makes clicks do nothing.
            it.itemView.setDebouncedClickListener{
                getOnItemClickListener()?.onClick(holder.itemView)            }
        }
    }

    override fun getItemCount() = items.size

    /**
     * Copies only the non-null entries, so `[a, null, b]` gives 2 rows. Any earlier content is
     * discarded and every row is redrawn.
     */
    fun setData(list: List<Any?>) {
        items.clear()
        list.forEach {
            if (it != null)
                items.add(it)
        }
        // The list is turned into a string only when debug logging is on.
        if(com.obdarex.common.util.Logger.isDebugEnabled()){
            com.obdarex.common.util.Logger.debug("$items")
        }
        notifyDataSetChanged()
    }

    /**
     * The views are nullable so that a layout missing an id still binds; `onBindViewHolder`
     * accesses them only through safe calls.
     */
    class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val musicCover: ImageView? = itemView.findViewById(R.id.search_item_mcover_iv)
        val videoCover: ImageView? = itemView.findViewById(R.id.search_item_vcover_iv)
        val title:TextView? = itemView.findViewById(R.id.search_item_title)
        val description:TextView? = itemView.findViewById(R.id.search_item_description)
    }

}
