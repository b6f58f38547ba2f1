/*
 * Supplies a device identifier that persists across launches. It checks the in-memory value first,
 * then the "device_id" preference. Only when both are empty does it generate a new id and save it.
 */
package com.obdarex.homecamera.util

import com.obdarex.common.util.DeviceUtils
import com.obdarex.common.util.Prefs

/**
 * 管理本地持久化的 device_id
 **/
object DeviceIdUtil {
    private var deviceId: String = ""

    // 获取设备ID
    fun getDeviceId(): String {
        // 若已获取，直接返回
        if (deviceId.isNotEmpty()) return deviceId

        // 若无，从本地存储中加载
        return loadOrCreateDeviceId()
    }

    /**
     * An id found in Prefs is returned but not stored in the field. As a result, getDeviceId reads
     * Prefs again on each call until an id has been generated in this process.
     */
    fun loadOrCreateDeviceId(): String {
        // 尝试从本地存储中获取device_id
        var deviceId = Prefs.getString("device_id")

        // 若无，生成并存储
        if (deviceId.isNullOrEmpty()) {
            deviceId = DeviceUtils.getUniqueId()
            Prefs.putString("device_id", deviceId)
            this.deviceId = deviceId
        }
        return deviceId
    }
}
