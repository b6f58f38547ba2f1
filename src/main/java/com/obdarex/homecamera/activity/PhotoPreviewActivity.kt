/*
 * Shows one image full screen, taken from the "photo_preview_path" extra. Glide loads it into a
 * PhotoView, and any tap on the photo closes the screen through onBackPressed.
 */
package com.obdarex.homecamera.activity

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.R
import com.obdarex.homecamera.view.photoview.OnPhotoTapListener
import com.obdarex.homecamera.view.photoview.PhotoView

class PhotoPreviewActivity : BaseActivity(), OnPhotoTapListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_preview
    }
    private var photoPath: String? = null

    override fun initViews() {
        super.initViews()
        // A missing extra becomes "", so the emptiness check below covers both cases.
        photoPath = intent?.extras?.getString("photo_preview_path") ?: ""
        Logger.debugLog("preview path:" + photoPath)
        // With no path, the screen shows a toast and closes before anything is loaded.
        if (TextUtils.isEmpty(photoPath)) {
            showToast("文件不存在")
            finish()
            return
        }
        with(findViewById<PhotoView>(R.id.photo_preview_pv)) {
            setOnPhotoTapListener(this@PhotoPreviewActivity)
            // Glide is tied to the application context, not this activity's lifecycle.
            Glide.with(applicationContext).load(photoPath).apply {
                into(this@with)
            }
        }
    }

    override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
        // The tap coordinates are ignored. Any tap acts like Back.
        onBackPressed()
    }

    companion object {

    }
}
