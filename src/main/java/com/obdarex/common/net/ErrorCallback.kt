/*
 * An OkHttp callback base that adds an abstract onError hook taking a message and a numeric code.
 */
package com.obdarex.common.net

import okhttp3.Callback

abstract class ErrorCallback : Callback {
    abstract fun onError(message: String, code: Int)
}
