/*
 * Reads and deletes single keys of the JSON object kept as a string in SPStaticUtils preferences
 * under InstallWakeUpHelper.wakeUpCacheKey. observe calls its observer once, straight away, rather
 * than watching for later values.
 */
package com.obdarex.homecamera.util

import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.StringUtils
import org.json.JSONObject

/**
 * The invite parameters of the link that woke the app up, as InstallWakeUpHelper reads them from
 * the wake-up cache: observe hands the observer the value under the key (null when none), clear
 * drops it from the cache.
 */
object InviteBus {
    /** "2" is a HeHuan family invite, anything else a family invite */
    const val OPENKEY_BUS = "bus"
    const val OPENKEY_CODE = "code"
    const val OPENKEY_MAC = "mac"

    fun observe(key: String, observer: (String?) -> Unit) {
        observer(InstallWakeUpHelper.getParamFromCache(key, InstallWakeUpHelper.wakeUpCacheKey))
    }

    fun clear(key: String) {
        val json = SPStaticUtils.getString(InstallWakeUpHelper.wakeUpCacheKey)
        // A blank or absent cache is left alone; otherwise the object is written back whole, minus
        // the key.
        if (!StringUtils.isSpace(json)) {
            SPStaticUtils.put(InstallWakeUpHelper.wakeUpCacheKey, JSONObject(json).apply { remove(key) }.toString())
        }
    }
}
