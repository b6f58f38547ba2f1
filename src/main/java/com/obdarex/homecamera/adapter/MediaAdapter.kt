/*
 * Shows a grid of local media files as thumbnails, each with a checked mask, a checkbox icon, a
 * video marker and a time label. The host supplies the list through setItems and a row size
 * through setItemHeight. This adapter never notifies RecyclerView itself, so the caller must
 * trigger a refresh after either change. Every thumbnail shares one click listener, which finds
 * the tapped MediaBean in the view's R.id.view_tag tag.
 */
package com.obdarex.homecamera.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.obdarex.common.activity.ViewUtils
import com.obdarex.common.util.DimenUtils
import com.obdarex.homecamera.R
import com.obdarex.homecamera.bean.MediaBean

import java.io.File

class MediaAdapter(private val itemClickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<MediaBean> = emptyList()
    /**
     * The size in pixels used both as the Glide target size and as the mask height. It applies
     * only to rows bound after it changes.
     */
    private var itemHeight = 100

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindMediaViewHolder(holder as ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createMediaViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItems(): List<MediaBean> {
        return items
    }

    /**
     * Only swaps the reference. RecyclerView will not redraw until the caller notifies it.
     */
    fun setItems(items: List<MediaBean>) {
        this.items = items
    }

    fun createMediaViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // With a null root, the layout attributes on the item's root element are not applied, and
        // RecyclerView gives the view its default layout params.
        val itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_media_item, null)
        return ViewHolder(itemView)
    }

    fun bindMediaViewHolder(holder: ViewHolder, position: Int) {
        val bean = items[position]
        loadThumbnail(bean, holder.thumbView)

        // The bean is stored under R.id.view_tag so the shared listener can tell which item was
        // tapped.
        holder.thumbView.setTag(R.id.view_tag, bean)
        holder.thumbView.setOnClickListener(itemClickListener)

        holder.maskView.visibility = if (bean.checked) View.VISIBLE else View.GONE
        val params = holder.maskView.getLayoutParams()
        // The mask height is set to itemHeight so it covers the thumbnail, which Glide sizes to
        // the same value.
        params.height = itemHeight
        holder.maskView.setLayoutParams(params)

        holder.checkedView.setTag(R.id.view_tag, bean)
        // Unchecked rows get a transparent colour as the image, so the checkbox area stays blank
        // but keeps its place.
        holder.checkedView.setImageResource(if (bean.checked) R.drawable.btn_checkbox_seleced else R.color.transparent)

        // The type icon shows only for VIDEO items and is hidden for every other type.
        ViewUtils.setVisibility(if (bean.type == MediaBean.TYPE.VIDEO) View.VISIBLE else View.GONE, holder.typeView)
        holder.timeView.text = bean.time
    }

    /**
     * The path is turned into a file Uri, cropped to fill, and then rounded by 10 dp converted to
     * pixels. override(itemHeight) sets both width and height, so with itemHeight 300 the
     * thumbnail is decoded at 300×300 px.
     */
    private fun loadThumbnail(bean: MediaBean, view: ImageView) {
        val file = File(bean.path)
        val thumbUri = Uri.fromFile(file)
        Glide.with(view.context)
            .applyDefaultRequestOptions(
                RequestOptions().transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(DimenUtils.dpToPx(10f))
                    )
                )
            )
            .load(thumbUri)
            .override(itemHeight)
            .placeholder(R.color.transparent)
            .into(view)
    }

    fun setItemHeight(itemHeight: Int) {
        this.itemHeight = itemHeight
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbView: ImageView = itemView.findViewById(R.id.media_thumb_iv)
        val maskView: ImageView = itemView.findViewById(R.id.media_thumb_mask_iv)
        val checkedView: ImageView = itemView.findViewById(R.id.media_checked_iv)
        val typeView: ImageView = itemView.findViewById(R.id.media_type_iv)
        val timeView: TextView = itemView.findViewById(R.id.media_time_tv)
    }
}
