/*
 * Provides visibility helpers that accept null views, and a click listener extension that drops
 * clicks arriving too soon after the previous one. The debounce state lives in two view tags, the
 * last click time and the interval, which every click sets or reads through handleDebouncedClick
 * and isClickAllowed.
 */
package com.obdarex.common.activity

import android.view.View
import com.obdarex.common.util.Logger

object ViewUtils {

    fun show(vararg views: View?) {
        setVisibility(View.VISIBLE, *views)
    }

    fun hide(vararg views: View?) {
        setVisibility(View.GONE, *views)
    }

    fun setInvisible(vararg views: View?) {
        setVisibility(View.INVISIBLE, *views)
    }

    /**
     * Null views are skipped, and visibility is written only when it differs; an exception is
     * logged and the remaining views are not visited.
     */
    fun setVisibility(visibility: Int, vararg views: View?) {
        try {
            views.forEach { view ->
                if (view != null && view.visibility != visibility) {
                    view.visibility = visibility
                }

            }
        } catch (e: Exception) {
            Logger.printException(e)
        }
    }

    fun <T : View> T.setDebouncedClickListener(block: (T) -> Unit) {
        this.setOnClickListener {
            handleDebouncedClick(this, block, it)
        }
    }

    private fun <T : View> handleDebouncedClick(view: View, block: (T) -> Unit, v: View) {
        view.setClickInterval(600) //单位毫秒,自定义你所需要的防抖间隔
        if (view.isClickAllowed()) {
            block(v as T)
        }
    }

    private fun <T : View> T.getLastClickTime(): Long {
        return if (getTag(1123460103) != null) getTag(1123460103) as Long else 0
    }

    private fun <T : View> T.setLastClickTime(time: Long) {
        setTag(1123460103, time)
    }

    private fun <T : View> T.getClickInterval(): Long {
        return if (getTag(1123461123) != null) getTag(1123461123) as Long else -1
    }

    private fun <T : View> T.setClickInterval(interval: Long) {
        setTag(1123461123, interval)
    }

    private fun <T : View> T.isClickAllowed(): Boolean {
        val currentTime = System.currentTimeMillis()
        val lastClickTime = this.getLastClickTime()
        val interval = this.getClickInterval()
        // The time is stored even for rejected clicks, so steady tapping keeps blocking. Example:
        // a first click at 1000 passes because the stored time defaults to 0; 1400 fails (400 <
        // 600), 1900 fails (500) and 2500 passes (600).
        val isAllowValid = (currentTime - lastClickTime) >= interval
        this.setLastClickTime(currentTime)
        return isAllowValid
    }
}
