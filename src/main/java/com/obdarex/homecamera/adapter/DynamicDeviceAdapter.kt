/*
 * Shows a list of devices as rows in a virtual-layout section. updateDevices copies a SparseArray
 * of DeviceInfo into the backing list and redraws every row. For each row, bindDeviceViewHolder
 * fills the nickname, avatar, online styling and a new-message marker, and stores the DeviceInfo
 * in the view's tag. Clicks and long clicks are passed to listeners the host sets, which can read
 * that tag to find the tapped device.
 */
package com.obdarex.homecamera.adapter

import android.content.Context
import android.graphics.Color
import android.util.SparseArray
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.obdarex.common.activity.ViewUtils
import com.obdarex.common.activity.ViewUtils.setDebouncedClickListener
import com.obdarex.common.util.Logger
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.util.LoginManager

open class DynamicDeviceAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private val layoutHelper: LayoutHelper
    private var itemCount: Int
    private val layoutParams: VirtualLayoutManager.LayoutParams
    private var clickListener: View.OnClickListener? = null
    private var longClickListener: View.OnLongClickListener? = null
    private val context: Context
    private val devices = arrayListOf<DeviceInfo>()

    /**
     * Convenience constructor: each row fills the parent's width and wraps its content height.
     */
    constructor(context: Context, layoutHelper: LayoutHelper, itemCount: Int) : this(context, layoutHelper, itemCount, VirtualLayoutManager.LayoutParams(VirtualLayoutManager.LayoutParams.MATCH_PARENT, VirtualLayoutManager.LayoutParams.WRAP_CONTENT))

    constructor(context: Context, layoutHelper: LayoutHelper, itemCount: Int, layoutParams: VirtualLayoutManager.LayoutParams) {
        this.context = context
        this.layoutHelper = layoutHelper
        this.itemCount = itemCount
        this.layoutParams = layoutParams
    }

    fun setOnItemClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun getOnItemClickListener(): View.OnClickListener? {
        return clickListener
    }

    fun setOnItemLongClickListener(longClickListener: View.OnLongClickListener?) {
        this.longClickListener = longClickListener
    }

    /**
     * The cast holds because createDeviceViewHolder is the only place this adapter's holders come
     * from, and it returns DeviceViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindDeviceViewHolder(holder as DeviceViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createDeviceViewHolder(parent, viewType)
    }

    /**
     * The row count follows the list filled by updateDevices, so it stays zero until that method
     * is first called.
     */
    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    /**
     * Open so subclasses can supply another layout; the inflated view must still contain every id
     * that DeviceViewHolder looks up. Passing the parent with attach=false lets the root's layout
     * attributes resolve, while RecyclerView does the attaching itself.
     */
    open fun createDeviceViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.dynamic_device_view, parent, false)
        return DeviceViewHolder(itemView)
    }

    open fun bindDeviceViewHolder(holder: DeviceViewHolder, position: Int) {
        // Each row gets its own LayoutParams copied from the shared template, so setting them on
        // one view leaves the template and other rows unchanged.
        holder.itemView.layoutParams = VirtualLayoutManager.LayoutParams(layoutParams)
        val deviceInfo = devices[position]
        holder.nameView.text = deviceInfo.fetchNick().toString()
        // Listeners receive only the item view, so the DeviceInfo is kept in its tag for them to
        // read back.
        holder.itemView.tag = deviceInfo
        // The listener field is read at click time, so a listener set after binding still applies
        // to rows already on screen.
        holder.itemView.setDebouncedClickListener {
            clickListener?.onClick(holder.itemView)
        }
        // With no long-click listener the elvis returns true, so the long press is still consumed.
        holder.itemView.setOnLongClickListener { longClickListener?.onLongClick(holder.itemView) ?: true }
        // Glide crops the avatar to fill the view and then rounds its corners by 15 px, showing
        // the placeholder colour while loading.
        Glide.with(holder.itemView.context)
                .load(deviceInfo.friendAvatar)
                .transform(CenterCrop(), RoundedCorners(15))
                .placeholder(R.color.color_photo_placeholder)
                .into(holder.avatarView)


        holder.onlineText.text = if (deviceInfo.online()) "" else ""
        holder.onlineText.setTextColor(runCatching { Color.parseColor(if (deviceInfo.online()) "" else "") }.getOrDefault(Color.GRAY))
        holder.onlineLayout?.setBackgroundResource(
                if (deviceInfo.online()) R.drawable.corners_online else R.drawable.corners_offline
        )

        // The marker is shown only when this device's friendId, as a string, is in the stored set
        // for the current user.
        holder.newMessageView.setVisibility(if (isNewMessageDevice(deviceInfo.friendId.toString())) View.VISIBLE else View.GONE)
    }

    private fun isNewMessageDevice(deviceId: String): Boolean {
        // The preference key includes the logged-in user's id, so each account keeps its own set
        // of devices with unread messages.
        return Prefs.getStringSet("new_msg_devices_" + LoginManager.userId).contains(deviceId)
    }

    /**
     * SparseArray.valueAt walks entries in ascending key order, so rows appear in key order rather
     * than insertion order. An empty array leaves zero rows.
     */
    fun updateDevices(list: SparseArray<DeviceInfo>) {
        // The guard means the list's string form is only built when debug logging is on.
        if (Logger.isDebugEnabled()) {
            Logger.debug("" + list)
        }

        // Clearing first makes each call a full replacement, not an append. notifyDataSetChanged
        // then rebinds every visible row.
        this.devices.clear()
        val size = list.size()
        for (i in 0 until size) {
            val deviceInfo = list.valueAt(i)
            this.devices.add(deviceInfo)
        }

        if (Logger.isDebugEnabled()) {
            Logger.debug("" + this.devices)
        }

        notifyDataSetChanged()
    }

    /**
     * Views are looked up once when the holder is created, so binding a recycled row does not
     * search the view tree again.
     */
    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.dynamic_device_name_tv)
        val avatarView: ImageView = itemView.findViewById(R.id.dynamic_device_iv)
        val onlineLayout: View = itemView.findViewById(R.id.dynamic_device_online_ll)
        val onlineText: TextView = itemView.findViewById(R.id.dynamic_device_online_tv)
        val newMessageView: View = itemView.findViewById(R.id.dynamic_device_newnsg_view)
    }
}
