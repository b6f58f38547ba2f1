/*
 * A process-wide singleton, reached through getInstance, that calls XGPushManager with the
 * application context. registerPush registers the device, and setAccount binds an account to it.
 */
package com.obdarex.homecamera.tpnspush

import com.obdarex.common.util.AppContext
import com.obdarex.common.util.Logger
import com.tencent.android.tpush.XGPushManager

/**
 * Registers this device with TPNS and binds the IM account to it, so pushes reach the user.
 */
class TpnsPushManager private constructor() {

    fun registerPush() {
        XGPushManager.registerPush(AppContext.application)
    }

    fun setAccount(account: String?) {
        // A null or empty account is logged and not bound.
        if (account.isNullOrEmpty()) {
            Logger.error("tpns setAccount: empty account")
            return
        }
        XGPushManager.bindAccount(AppContext.application, account)
    }

    companion object {
        private val instance = TpnsPushManager()

        @JvmStatic
        fun getInstance(): TpnsPushManager = instance
    }
}
