/*
 * Shows device-binding tips; the confirm button runs the base permission check, and BaseActivity's
 * grant handler then opens MainActivity.
 */
package com.obdarex.homecamera.activity

import android.view.View
import com.obdarex.homecamera.R

class DeviceBindTipsActivity : BaseActivity() {

    override fun initViews() {
        super.initViews()
        setClickListeners(findViewById<View>(R.id.device_bind_tips_confirm))
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.device_bind_tips_confirm -> {
                checkCameraPermissions()
            }
        }
    }

    override fun getLayoutId() =
        R.layout.activity_device_bind_tips

}
