/*
 * Feeds every touch to a GestureDetector, which turns a single tap into a listener call with
 * coordinates scaled to the view's size.
 */
package com.obdarex.homecamera.view.photoview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * Full-screen photo view that reports single taps on the photo to an [OnPhotoTapListener].
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var photoTapListener: OnPhotoTapListener? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event keeps the rest of the gesture coming to this view, so the tap's
        // up is seen.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val listener = photoTapListener ?: return false
            // Dividing by at least 1 avoids division by zero before layout; on a 1080-wide view, a
            // tap at x 540 gives 0.5.
            listener.onPhotoTap(this@PhotoView, e.x / width.coerceAtLeast(1), e.y / height.coerceAtLeast(1))
            return true
        }
    })

    fun setOnPhotoTapListener(listener: OnPhotoTapListener?) {
        photoTapListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }
}
