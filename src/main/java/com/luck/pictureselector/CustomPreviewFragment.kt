/*
 * Subclasses the album library's preview fragment only to report the companion's TAG as its
 * fragment tag; newInstance takes no arguments.
 */
package com.luck.pictureselector

import com.luck.picture.lib.PictureSelectorPreviewFragment

/**
 * The album's preview page, injected under its own tag.
 */
class CustomPreviewFragment : PictureSelectorPreviewFragment() {
    override fun getFragmentTag(): String = TAG

    companion object {
        const val TAG = "CustomPreviewFragment"

        fun newInstance() = CustomPreviewFragment()
    }
}
