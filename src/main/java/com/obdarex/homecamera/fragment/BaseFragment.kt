/*
 * Base fragment adding a loading dialog, a web-page launcher and a switch to the main screen's
 * dynamic tab. Show and dismiss requests go through postTask and act on one lazily created dialog,
 * which onDestroy dismisses and drops.
 */
package com.obdarex.homecamera.fragment

import android.content.Intent
import com.obdarex.common.fragment.CommonFragment
import com.obdarex.homecamera.activity.MainActivity
import com.obdarex.homecamera.activity.WebActivity
import com.obdarex.homecamera.dialog.LoadingDialog

abstract class BaseFragment : CommonFragment() {
    private var loadingDialog: LoadingDialog?= null

    open fun showLoading(message:String?) {
        postTask { showLoadingDialogWithMessage(this, message)}
    }

    private fun showLoadingDialogWithMessage(fragment: BaseFragment,message:String?) {
        // Created on first use and then reused, so repeated calls only swap the message.
        fragment.loadingDialog ?: fragment.run {
            fragment.loadingDialog = LoadingDialog(requireContext())
        }
        fragment.loadingDialog?.setMessage(message)
        fragment.loadingDialog?.show()
    }

    open fun dismissLoading() {
        postTask { dismissLoadingDialog(this)}
    }

    private fun dismissLoadingDialog(fragment: BaseFragment) {
        fragment.loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed directly here, not through postTask, before the reference is cleared.
        dismissLoadingDialog(this)
        loadingDialog = null
    }

    open fun openWebPage(url:String) {
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    fun navigateToMain() {
        activity.run {
            // A null or non-MainActivity host fails this check, so nothing happens.
            if(this is MainActivity) {
                showTab("tab_dynamic")
            }
        }

    }
}
