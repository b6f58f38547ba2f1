package com.obdarex.homecamera.util

/**
 * Sticky values of the install/wake-up invite parameters: observe hands the observer the value
 * held under the key (null when none), clear drops it.
 */
object InviteBus {
    /** "2" is a HeHuan family invite, anything else a family invite */
    const val OPENKEY_BUS = "bus"
    const val OPENKEY_CODE = "code"
    const val OPENKEY_MAC = "mac"

    private val values = HashMap<String, String?>()

    fun observe(key: String, observer: (String?) -> Unit) {
        observer(values[key])
    }

    fun clear(key: String) {
        values.remove(key)
    }
}
