/*
 * Implements the picture selector's ImageEngine by sending every load through Coil's image loader
 * obtained from the context. Each entry point first checks the context with
 * ActivityCompatHelper.assertValidRequest and returns silently if that check fails. It then builds
 * an ImageRequest bound to the target ImageView and enqueues it asynchronously. Album covers and
 * grid cells also force CENTER_CROP, a fixed decode size and a placeholder.
 */
package com.luck.pictureselector

import android.content.Context
import android.widget.ImageView
import coil.imageLoader
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.utils.ActivityCompatHelper

class CoilImageEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        val imageLoader = context.imageLoader
        val request =
            ImageRequest.Builder(context)
                .data(url)
                .target(imageView)
                .build()
        imageLoader.enqueue(request)
    }

    override fun loadImage(
        context: Context?,
        view: ImageView?,
        url: String?,
        maxWidth: Int,
        maxHeight: Int
    ) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        if (context != null) {
            val imageLoader = context.imageLoader
            val requestBuilder = ImageRequest.Builder(context)
            // The size is constrained only when both limits are positive; zero or a negative value
            // on either side leaves Coil's default sizing.
            if (maxWidth > 0 && maxHeight > 0) {
                requestBuilder.size(maxWidth, maxHeight)
            }
            // With a null view, the request is built without data or a target and is still
            // enqueued.
            if (view != null) {
                requestBuilder.data(url)
                    .target(view)
            }
            val request = requestBuilder.build()
            imageLoader.enqueue(request)
        }
    }

    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val imageLoader = context.imageLoader
        // Corners are rounded with radius 8, and the image is decoded at 180x180 before it is
        // shown.
        val request =
            ImageRequest.Builder(context)
                .data(url)
                .transformations(RoundedCornersTransformation(8f))
                .size(180, 180)
                .placeholder(R.drawable.ps_image_placeholder)
                .target(imageView)
                .build()
        imageLoader.enqueue(request)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val imageLoader = context.imageLoader
        val request =
            ImageRequest.Builder(context)
                .data(url)
                .size(270, 270)
                .placeholder(R.drawable.ps_image_placeholder)
                .target(imageView)
                .build()
        imageLoader.enqueue(request)
    }

    /**
     * Coil requests are never paused or resumed here; both calls do nothing.
     */
    override fun pauseRequests(context: Context?) = Unit

    override fun resumeRequests(context: Context?) = Unit
}
