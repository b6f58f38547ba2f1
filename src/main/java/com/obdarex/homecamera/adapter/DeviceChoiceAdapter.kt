/*
 * Selectable device list whose selection is a list of device ids, mirrored to the
 * "v10_device_checked" preference as a comma-separated string. updateSelection merges ids into
 * selectedIds and rebuilds the list from a SparseArray, keeping only devices with a token. It
 * marks the devices whose id is selected, prunes ids with no listed device and reports the count.
 * Tapping a row toggles its DeviceInfo.checked flag, adds or removes its id, rewrites the
 * preference and reports the new count, with a cap of 1000 ids. The checked flag drives each row's
 * background, alpha and text color.
 */
package com.obdarex.homecamera.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.obdarex.common.util.Logger
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R
import com.obdarex.homecamera.activity.SelectedCountListener
import com.obdarex.homecamera.bean.DeviceInfo

/**
 * 设备列表适配器
 * @param callback 设备选中数量改变时的回调
 */
class DeviceChoiceAdapter(
    private val callback: SelectedCountListener,
    private val isLandscape: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var devices = ArrayList<DeviceInfo>()
    /**
     * Kept in insertion order, which is the order written to the preference.
     */
    private var selectedIds = ArrayList<String>()
    /**
     * Captured in createItemViewHolder; it stays null until the first row is created, and
     * showToast shows nothing while it is null.
     */
    private var context: Context? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemView(holder as ViewHolder, position)
    }

    /**
     * 更新设备勾选状态
     * @param array 列表数据
     * @param selected 勾选设备ID列表："," 分隔
     */
    fun updateSelection(array: SparseArray<DeviceInfo>, selected: String) {
        // Appends rather than replaces, so ids from earlier calls stay unless pruned; an id already
        // held is not added again. "a,b" adds a and b; "" splits to [""], which the next line drops.
        selectedIds.addAll(selected.split(",").filter { it !in selectedIds })
        selectedIds.remove("")
        //若只是加载一部分,不要替换掉缓存数据源
        if (array.size() != 0) {
            devices.clear()
            val size = array.size()
            if (size > 0) {
                for (i in 0 until size) {
                    val deviceInfo = array.valueAt(i)
                    for (id in selectedIds) {
                        if (TextUtils.equals(deviceInfo.deviceId, id)) {
                            // This loop only ever sets checked to true and never clears a flag.
                            deviceInfo.checked = true
                        }
                    }
                    // Devices with an empty token are left out, so pruneSelection later drops
                    // their ids from the selection.
                    if (!TextUtils.isEmpty(deviceInfo.token)) {
                        devices.add(deviceInfo)
                    }
                }
            }
            pruneSelection(selectedIds, devices)
            notifyDataSetChanged()
        }
        // Reported even when array was empty, in which case the count includes merged ids that
        // were never pruned.
        callback.onCountChanged(selectedIds.size)
    }

    /**
     * 勾选状态检查,删除无效的勾选项：删除不在设备列表中的勾选项
     */
    private fun pruneSelection(selectedIds: ArrayList<String>, devices: ArrayList<DeviceInfo>) {
        val usefulIds = HashSet<String>()
        for (device in devices) {
            usefulIds.add(device.deviceId)
        }
        var needUpdate = false
        // Walks backwards so removing an id does not shift entries that have not been visited yet.
        for (i in (selectedIds.size - 1) downTo 0) {
            val id = selectedIds[i]
            if (!usefulIds.contains(id)) {
                selectedIds.remove(id)
                needUpdate = true
                Logger.debug(" 删除无效选中设备 $id")
            }
        }

        // The preference is rewritten only when something was removed. Example: selected [a,b,c]
        // with listed devices a and c leaves [a,c] and stores "a,c".
        if (needUpdate) {
            if (selectedIds.size > 0) {
                var result = ""
                for (id in selectedIds) {
                    result = result + id + ","
                }
                //有效值>0
                val newValue = result.substring(0, result.length - 1)
                Prefs.putString("v10_device_checked", newValue)
            } else {
                Prefs.putString("v10_device_checked", "")
            }
        }
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context

        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(if (isLandscape) R.layout.recyclerview_device_landscape_item else R.layout.recyclerview_device_item, null)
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
        // Every bind sets background, alpha and text color, so a recycled view never keeps a
        // previous row's look.
        itemView.background = resources.getDrawable(
            if (item.checked) R.drawable.corners_30_white else
                if (isLandscape) R.drawable.corners_30_555555 else R.drawable.corners_30_830000, null
        )
        itemView.alpha = if (item.checked) 1f else 0.6f

        holder.nameView?.let {
            it.setTextColor(if (item.checked) Color.BLACK else Color.WHITE)
        }


    }

    override fun getItemCount(): Int {
        return devices.size
    }

    /**
     * 点击焦点切换
     */
    override fun onClick(v: View) {
        val data = v.getTag(R.id.view_tag)
        if (data is DeviceInfo) {
            //选中数量上限为1000
            if ((data.checked && selectedIds.size <= 1000)
                || (!data.checked && selectedIds.size < 1000)
            ) {
                data.checked = !data.checked
                if (data.checked) {
                    selectedIds.add(data.deviceId)
                } else {
                    selectedIds.remove(data.deviceId)
                }

                if (selectedIds.isEmpty()) {
                    Prefs.putString("v10_device_checked", "")
                } else {
                    var result = ""
                    for (id in selectedIds) {
                        result = result + id + ","
                    }
                    val newValue = result.substring(0, result.length - 1)
                    Prefs.putString("v10_device_checked", newValue)
                }

                // A full refresh redraws the tapped row in its new checked style.
                this.notifyDataSetChanged()
                callback.onCountChanged(selectedIds.size)
            } else {
                showToast("最多选中1000项")
            }
        }
    }

    private fun showToast(text: String) {
        Logger.debug(text)
        context?.let {
            Toast.makeText(it, text, Toast.LENGTH_SHORT).show()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(R.id.device_choice_device_name)
        private val iconView = itemView.findViewById<ImageView>(R.id.device_choice_device_iv)
    }

    companion object
}
