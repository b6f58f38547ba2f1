/*
 * Compares the wall clock with the last allowed click. Example: with clicks at 0 and 600 ms, the
 * second is refused and leaves the window unchanged.
 */
package com.obdarex.homecamera.share

/**
 * Lets one share click through per second, so a double tap starts one share.
 */
object ShareChecker {
    private var lastClickTime = 0L

    @JvmStatic
    fun isClickAllowed(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < 1000) return false
        lastClickTime = now
        return true
    }
}
