/*
 * Shows the bound devices as a two-column grid where the user can open a device, unbind it or
 * start binding a new one. initViews builds the list: a VirtualLayoutManager, a DelegateAdapter
 * holding one grid adapter, and a decoration that spaces the columns, filled from
 * LoginManager.deviceInfoMap. LoginManager.imReady is a shared "map changed" flag: refreshList
 * reloads the adapter only while it is set and then clears it. Tapping a device makes it current
 * and switches MainActivity to the behaviors tab. A long press asks for confirmation and then runs
 * unbindDevice, which deletes through CameraApi and removes the entry from the shared map.
 */
package com.obdarex.homecamera.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.gyf.immersionbar.ImmersionBar
import com.obdarex.common.util.DimenUtils
import com.obdarex.common.util.Logger
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.R
import com.obdarex.homecamera.activity.MainActivity
import com.obdarex.homecamera.activity.SearchBindDeviceActivity
import com.obdarex.homecamera.adapter.DynamicDeviceAdapter
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.dialog.CommonDialog
import com.obdarex.homecamera.util.LoginManager
import java.util.LinkedList

class DynamicFragment: BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_dynamic
    /**
     * Publicly readable but assigned only in initRecyclerView. It stays null if context was null
     * there, and refreshList then does nothing.
     */
    var deviceAdapter: DynamicDeviceAdapter? = null
        private set
    private var recyclerView: RecyclerView? = null

    /**
     * Empty here, so the call from onHiddenChanged has no effect in this class.
     */
    override fun applyImmersionBar() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        ImmersionBar.setTitleBar(this, *arrayOf<View>())
    }

    override fun initViews(rootView: View) {
        initRecyclerView()
        // Clicks on the bind-device text come back to onClick, which opens
        // SearchBindDeviceActivity.
        setClickListenersById(R.id.dynamic_bind_device_tv)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.dynamic_bind_device_tv ->    startActivity(Intent(context, SearchBindDeviceActivity::class.java))
        }
    }

    /**
     * All setup sits inside context?.let, so with no context the list gets no layout manager,
     * decoration or adapter.
     */
    private fun initRecyclerView() {
        recyclerView = findView<RecyclerView?>(R.id.dynamic_rv)
        context?.let { ctx ->
            val layoutManager = VirtualLayoutManager(ctx)
            recyclerView?.layoutManager = layoutManager
            // Shared by the decoration and GridLayoutHelper so the spacing rules match the real
            // column count.
            val COLUMN = 2
            val itemDecoration = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // The cast holds only for views laid out by VirtualLayoutManager. viewPosition
                    // is the item's position in the whole list.
                    val lp = view.layoutParams as VirtualLayoutManager.LayoutParams
                    val position = lp.viewPosition

                    //第一列
                    val space = DimenUtils.dpToPx(20f)
                    // Worked example with space = 60px: position 0 (left column) gets left 60 and
                    // right 30, and position 1 gets left 30 and right 60. The gap between the
                    // columns is then 60, the same as each outer edge. With COLUMN = 2 every
                    // position takes one of the first two branches.
                    if (position % COLUMN == 0) {
                        outRect.set(space, 0, space / 2, 0)
                    } else if ((position + 1) % COLUMN == 0) {
                        outRect.set(space / 2, 0, space, 0)
                    } else {
                        outRect.set(space / 2, 0, space / 2, 0)
                    }
                }
            }

            val viewPool = RecyclerView.RecycledViewPool()
            recyclerView?.setRecycledViewPool(viewPool)
            recyclerView?.addItemDecoration(itemDecoration)
            // Lets the shared pool keep up to 20 recycled views of view type 0.
            viewPool.setMaxRecycledViews(0, 20)

            val delegateAdapter = DelegateAdapter(layoutManager, true)
            val adapters = LinkedList<DelegateAdapter.Adapter<*>>()


            // Two columns, with 0 passed as the second argument.
            val gridLayoutHelper = GridLayoutHelper(COLUMN, 0)
            val devicesAdapter = object : DynamicDeviceAdapter(ctx, gridLayoutHelper, 0) {
                // Every holder is cast to DeviceViewHolder, so the adapter must create only that
                // holder type.
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    bindDeviceViewHolder(holder as DeviceViewHolder, position)
                }

                override fun bindDeviceViewHolder(holder: DeviceViewHolder, position: Int) {
                    super.bindDeviceViewHolder(holder, position)
                    // The height of 100 is replaced on the next line. Each cell is full width and
                    // 200dp tall.
                    val layoutParams = VirtualLayoutManager.LayoutParams(
                            VirtualLayoutManager.LayoutParams.MATCH_PARENT,
                            100
                    )
                    layoutParams.height = DimenUtils.dpToPx(200f)
                    holder.itemView.layoutParams = layoutParams
                }
            }
            // Clearing imReady after the first fill marks the shared map as consumed, so
            // refreshList skips reloading until something sets the flag again.
            devicesAdapter.updateDevices(LoginManager.deviceInfoMap)
            LoginManager.imReady = false
            adapters.add(devicesAdapter)
            deviceAdapter = devicesAdapter
            // Acts only when the clicked view's tag is a DeviceInfo. The cast to MainActivity
            // throws if another activity hosts this fragment.
            deviceAdapter?.setOnItemClickListener {
                it.tag.let {
                    if (it is DeviceInfo) {
                        LoginManager.deviceInfo = it
                        Prefs.putString("last_show_device_sn", it.deviceId)
                        (activity as MainActivity).showTab("tab_behaviors")
                    }
                }
            }
            deviceAdapter?.setOnItemLongClickListener {
                it.tag.let {
                    if (it is DeviceInfo) {
                        // Button texts are empty. The left button does nothing, and the right one
                        // unbinds the DeviceInfo captured from the tag.
                        CommonDialog(ctx, "", "\u89e3\u7ed1\u540e\u5c06\u65e0\u6cd5\u67e5\u770b\u8be5\u8bbe\u5907\u548c\u5176\u4ed6\u4eb2\u53cb\u7684\u52a8\u6001\u3002")
                                .setLeftText("")
                                .setRightText("")
                                .setListener(object : CommonDialog.ButtonClickListener {
                                    override fun onLeftClick() {
                                    }

                                    override fun onRightClick() {
                                        unbindDevice(it)
                                    }

                                }).show()
                    }
                }
                // Returning true consumes the long press, even when the tag is not a DeviceInfo.
                true
            }

            delegateAdapter.setAdapters(adapters)
            recyclerView?.adapter = delegateAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    /**
     * A show/hide transaction does not call onResume, so the list is also refreshed when the
     * fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            applyImmersionBar()
            refreshList()
        }
    }

    /**
     * If deviceAdapter is still null, the flag stays set, so a later call can still apply the
     * pending change.
     */
    fun refreshList() {
        if (LoginManager.imReady) {
            deviceAdapter?.let {
                it.updateDevices(LoginManager.deviceInfoMap)
                LoginManager.imReady = false
                it.notifyDataSetChanged()
            }
        }
    }

    private fun unbindDevice(info: DeviceInfo) {
        showLoading("")
        // On success, the device is dropped from the per-user "new message" set. Its map entry is
        // then found by equality with info rather than by key.
        CameraApi.deleteContacts(info.friendId, LoginManager.getMobile() ?: "", { _ ->
            Prefs.removeFromStringSet("new_msg_devices_" + LoginManager.userId, info.friendId.toString())
            navigateToMain()
            val devices = LoginManager.deviceInfoMap
            for (i in 0 until devices.size()) {
                val key = devices.keyAt(i)
                val value = devices.valueAt(i)
                if (value == info) {
                    LoginManager.deviceInfoMap.remove(key)
                    // The adapter update and dismissLoading run through postTask, not directly
                    // inside the API callback.
                    postTask {
                        deviceAdapter?.updateDevices(LoginManager.deviceInfoMap)
                        dismissLoading()
                    }
                    // The loop stops at the first match. Removing an entry shifts later indices,
                    // and continuing would read past the shrunken size.
                    break
                }

            }
        }, { error, code ->
            postTask {
                dismissLoading()
            }
            showMessage("")
            Logger.debug("code:$code error:$error")
        })
    }
}
