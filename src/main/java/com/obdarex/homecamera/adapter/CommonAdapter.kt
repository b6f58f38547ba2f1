/*
 * RecyclerView adapter that shows each item as its position and string form in one text row.
 * onCreateViewHolder and onBindViewHolder delegate to createItemViewHolder and bindItemView, which
 * inflate the row layout and fill it. Each row view carries its item as the view_tag tag and
 * shares one click listener, so a handler can read the tapped item from the view.
 */
package com.obdarex.homecamera.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obdarex.homecamera.R

/**
 * 列表数据适配器
 */
class CommonAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /** Starts empty, so a list that asks for the item count gets 0 rather than a crash. */
    private var items: ArrayList<Any> = ArrayList()
    private var itemClickListener: View.OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemViewHolder is the only place holders are created.
        bindItemView(holder as ViewHolder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(itemView: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val textView: TextView? = itemView.findViewById<TextView>(R.id.item_tv)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item,null)
        return ViewHolder(itemView);
    }

    fun bindItemView(holder: ViewHolder, position: Int) {
        System.out.println("item: $position")
        holder.textView?.let{
            it.maxLines = 8
            it.ellipsize = TextUtils.TruncateAt.END;
            // Example: position 2 holding "cam" shows "2 -> cam"; text longer than 8 lines is cut
            // with an ellipsis at the end.
            it.text = "$position -> ${items.get(position)}";
        }
        holder.itemView.setTag(R.id.view_tag, items[position])
        holder.itemView.setOnClickListener(itemClickListener)
    }

}
