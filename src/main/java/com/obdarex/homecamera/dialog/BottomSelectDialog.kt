/*
 * Builds a ListView in code from the given strings and pins the window to the bottom at full
 * width.
 */
package com.obdarex.homecamera.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

/**
 * A list of options along the bottom of the screen; the listener gets the tapped position.
 */
class BottomSelectDialog(context: Context, items: List<String>) : Dialog(context) {
    private val listView = ListView(context)

    init {
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
        setContentView(listView)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Replaces any earlier listener. The dialog does not close itself on a tap, so the listener
     * must dismiss it.
     */
    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        listView.onItemClickListener = listener
    }
}
