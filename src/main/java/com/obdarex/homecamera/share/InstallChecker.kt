/*
 * Asks the package manager for each share target's package. A package that is found counts as
 * installed; NameNotFoundException or a missing application context counts as not installed.
 */
package com.obdarex.homecamera.share

import android.content.pm.PackageManager
import com.obdarex.common.util.AppContext

/**
 * Whether the apps the share panel hands off to are installed.
 */
object InstallChecker {
    private fun installed(packageName: String): Boolean = try {
        AppContext.application?.packageManager?.getPackageInfo(packageName, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun isWechatInstalled() = installed("com.tencent.mm")

    @JvmStatic
    fun isQqInstalled() = installed("com.tencent.mobileqq")

    @JvmStatic
    fun isWeiboInstalled() = installed("com.sina.weibo")
}
