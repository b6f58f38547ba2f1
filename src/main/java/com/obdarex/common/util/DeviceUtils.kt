/*
 * Answers device questions using the application held in AppContext. It gives an identifier built
 * from the Wi-Fi MAC address, the shorter screen side, whether a network is usable, and which kind
 * of network is connected. The identifier depends on getMacAddress. The connectivity members read
 * the system connectivity service: isNetworkAvailable caches it, while networkType fetches it on
 * every access.
 */
package com.obdarex.common.util

import android.content.Context
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.view.WindowManager
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Locale

object DeviceUtils {
    private val TAG = "DeviceUtils"

    fun getUniqueId(): String {
        // Colons are removed first. When no address is found, the fallback uses the current time,
        // so the result then differs from call to call.
        val macAddress = getMacAddress().replace(":", "")
        return if (macAddress.isNotEmpty()) {
            ("vendor2" + macAddress).lowercase(Locale.ROOT)
        } else {
            ("vendor9" + System.currentTimeMillis()).lowercase(Locale.ROOT)
        }
    }

    fun getScreenMinSize(): Int {
        // Requires AppContext.application to be set before the call.
        val windowManager = AppContext.application?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val point = Point()
        // On API 19 and above the real size is used, which includes system decorations; older
        // versions report the size available to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point)
        } else {
            display.getSize(point)
        }

        // Returns the shorter side whatever the orientation: 2340 by 1080 gives 1080.
        return Math.min(point.x, point.y)
    }

    /**
     * Gets device's MAC address.
     *
     * @return Device's MAC address on success, else empty string.
     */
    fun getMacAddress(): String {
        val interfaceName = "";

        var macByte: Byte
        var i: Int
        val macStringBuilder = StringBuffer()
        try {
            // Falls back to the wlan0 interface when the first lookup finds none; with no
            // interface or no hardware address the result is empty.
            var networkInterface = NetworkInterface.getByName(interfaceName)
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0")
            }
            if (networkInterface == null) {
                return ""
            }
            val macBytes = networkInterface.hardwareAddress ?: return ""

            i = 0
            val macBytesLen = macBytes.size
            // Appends one formatted piece for each address byte.
            while (i < macBytesLen) {
                macByte = macBytes[i]
                macStringBuilder.append(String.format("", macByte))
                i++
            }
            // Drops the last character the loop appended.
            if (macStringBuilder.isNotEmpty()) {
                macStringBuilder.deleteCharAt(macStringBuilder.length - 1)
            }
            return macStringBuilder.toString()
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Fetched on first use by isNetworkAvailable and kept for later calls.
     */
    private var connectivityManager: ConnectivityManager? = null

    fun isNetworkAvailable(): Boolean {
        // Any Throwable, including a failed cast when the application is unset, is logged and
        // reported as unavailable.
        try {
            if (null == connectivityManager) {
                connectivityManager = AppContext.application?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager;
            }

            connectivityManager?.let {
                val activeNetInfo = it.activeNetworkInfo
                // With no active network the result is false; otherwise it reflects whether that
                // network is available.
                if (activeNetInfo != null) {
                    return activeNetInfo.isAvailable
                }
            }

            return false
        } catch (t: Throwable) {
            Logger.logInfo("DeviceUtil", t.message)
        }

        return false
    }

    /**
     * Gets network type.
     */
     val networkType: String
        get() {
            val cm = AppContext.application?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val wiFiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            // Wi-Fi is checked first, so with both Wi-Fi and mobile connected the result is
            // "WIFI"; the mobile check runs only when Wi-Fi is not connected.
            if (wiFiNetworkInfo != null && wiFiNetworkInfo.state == NetworkInfo.State.CONNECTED) {
                return "WIFI"
            } else {
                val mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                if (mobileNetworkInfo != null && mobileNetworkInfo.state == NetworkInfo.State.CONNECTED) {
                    return ""
                }
            }

            // Reached when neither Wi-Fi nor mobile reports a connected state.
            return "no-net"
        }
}
