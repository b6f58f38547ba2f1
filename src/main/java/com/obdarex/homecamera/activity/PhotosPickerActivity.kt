package com.obdarex.homecamera.activity

import android.Manifest
import com.obdarex.homecamera.R
import com.obdarex.homecamera.fragment.MediaCheckFragment

class PhotosPickerActivity : BaseActivity() {

    private lateinit var mediaCheckFragment: MediaCheckFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_photos_picker
    }

    override fun initViews() {
        super.initViews()
        mediaCheckFragment = MediaCheckFragment()
        supportFragmentManager.beginTransaction().replace(R.id.media_fl, mediaCheckFragment).commit()
        checkCameraPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun initData() {
    }

    override fun onPermissionsDenied(permissions: Array<String>, grantResults: IntArray) {
        showPermissionLayout(permissions, grantResults)
    }

    /**
     * The grant only lets the picker read the media: it stays open (BaseActivity would go on to
     * MainActivity).
     */
    override fun onPermissionsGranted() {
    }

    override fun onResume() {
        super.onResume()
        // Deferred through post rather than called directly, because the commit() in initViews
        // is asynchronous and the fragment may not be attached yet.
        post { mediaCheckFragment.showLoading() }
    }

    override fun onBackPressed() {
        // Back is ignored while the fragment reports an upload in progress, so the picker cannot
        // be closed mid-upload this way.
        if (!mediaCheckFragment.isUploading()) {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish() so the exit slides out to the bottom.
        overridePendingTransition(R.anim.slide_noanim, R.anim.slide_out_bottom)
    }
}
