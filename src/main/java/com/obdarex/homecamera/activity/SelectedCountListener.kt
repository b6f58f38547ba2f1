/*
 * Callback contract for reporting how many items are currently selected.
 */
package com.obdarex.homecamera.activity

interface SelectedCountListener{
    fun onCountChanged(count: Int)   // 当时选中数量发生变化
}
