/*
 * Declared as a fun interface so a Kotlin lambda can be passed to PhotoView.
 */
package com.obdarex.homecamera.view.photoview

import android.widget.ImageView

/**
 * Told of a single tap on a [PhotoView]; x and y are fractions (0..1) of the view's width and height.
 */
fun interface OnPhotoTapListener {
    fun onPhotoTap(view: ImageView, x: Float, y: Float)
}
