/*
 * Landscape device list in which one device is marked for a video call. updateDevices rebuilds the
 * list from a SparseArray, skipping repeated device ids and marking devices whose friendId equals
 * the given one. A tap clears the current mark and marks the tapped device unless it was the one
 * already marked. It then passes the marked device's friendId to the callback, or 0 when nothing
 * is marked. The videoCall flag drives each row's background, alpha and text color.
 */
package com.obdarex.homecamera.adapter

import android.graphics.Color
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.R
import com.obdarex.homecamera.bean.DeviceInfo

class DeviceChoiceTrtcAdapter(
    private val callback: (friendId: Int) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var devices = ArrayList<DeviceInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemView(holder as ViewHolder, position)
    }

    /**
     * 更新设备勾选状态
     * @param array 列表数据
     */
    fun updateDevices(array: SparseArray<DeviceInfo>, friendId: Int = -1) {
        //若只是加载一部分,不要替换掉缓存数据源
        if (array.size() != 0) {
            // Skipped for an empty array, so an empty update keeps the current list and marks.
            devices.clear()
            val filter = HashSet<String>()
            val size = array.size()
            if (size > 0) {
                for (i in 0 until size) {
                    val deviceInfo = array.valueAt(i)
                    // The first entry for a deviceId wins; later entries with the same id are
                    // skipped.
                    if (filter.contains(deviceInfo.deviceId)) {
                        continue
                    }
                    // Assigning the comparison, rather than only setting true, clears marks left
                    // from an earlier call; with the default -1, only a device whose friendId is
                    // -1 gets marked.
                    deviceInfo.videoCall = deviceInfo.friendId == friendId
                    devices.add(deviceInfo)
                    filter.add(deviceInfo.deviceId)
                }
            }
            notifyDataSetChanged()
        }
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_device_landscape_item, null)
        return ViewHolder(itemView)
    }

    fun bindItemView(holder: ViewHolder, position: Int) {
        val item = devices[position]
        Logger.debugLog("item: $position $item")
        holder.nameView?.let {
            it.text = item.fetchNick()
        }

        val itemView = holder.itemView
        itemView.setTag(R.id.view_tag, item)
        itemView.setOnClickListener(this)

        val resources = itemView.resources
        itemView.background = resources.getDrawable(
            if (item.videoCall) R.drawable.corners_30_white else R.drawable.corners_30_555555, null
        )
        itemView.alpha = if (item.videoCall) 1f else 0.6f

        holder.nameView?.let {
            it.setTextColor(if (item.videoCall) Color.BLACK else Color.WHITE)
        }
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onClick(v: View) {
        val data: Any? = v.getTag(R.id.view_tag)
        if (data != null) {
            if (data is DeviceInfo) {
                // Example: with A marked, tapping B clears A, marks B and sends B.friendId;
                // tapping the marked A clears it and sends 0.
                val old = getVideoCallDevice()
                if (old != null){
                    old.videoCall = false
                    if(old!=data)
                        data.videoCall = true
                }
                if (old == null)
                    data.videoCall = true

                callback(if (data.videoCall) data.friendId else 0)
            }
            // Runs for any non-null tag and redraws every row.
            this.notifyDataSetChanged()
        }
    }

    /**
     * Returns the first device with videoCall set, in list order, or null when none is set.
     */
    fun getVideoCallDevice() :DeviceInfo? {
        for (deviceInfo in devices) {
            if (deviceInfo.videoCall) {
                return deviceInfo
            }
        }
        return null
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(R.id.device_choice_device_name)
    }
}
