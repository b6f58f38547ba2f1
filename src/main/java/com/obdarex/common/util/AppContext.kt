/*
 * Holds the application instance that the utility objects read; set it before using them.
 */
package com.obdarex.common.util

import android.app.Application

object AppContext {

    var application: Application? = null

}
