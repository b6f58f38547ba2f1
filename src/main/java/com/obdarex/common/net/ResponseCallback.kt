/*
 * Adapts an OkHttp callback into onSuccess and onError. Transport failures, missing bodies,
 * non-JSON bodies and exceptions thrown by onSuccess each become an onError call with its own
 * numeric code. The body is read once as a string, optionally logged, checked as JSON and then
 * passed to onSuccess as that raw string.
 */
package com.obdarex.common.net

import com.obdarex.common.util.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

abstract class ResponseCallback : Callback {
    abstract fun onSuccess(obj: Any?)
    abstract fun onError(message: String?, code: Int)

    public override fun onFailure(call: Call, e: IOException) {
        // The branch depends on the exception's text: any exception whose string form contains
        // "closed" reports an empty message, and the rest pass their own message.
        if (e.toString().contains("closed")) {
            onError("", 100001)
        } else {
            onError(e.message, 100002)
        }
    }

    public override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body
        if (responseBody != null) {
            // string() consumes the body, so the text is kept in data and reused for logging,
            // validation and parsing.
            val data = responseBody.string()

            if (HttpUtil.debugEnabled) {
                Logger.debugLog(data)
            }

            if (!JsonUtil.isValidJson(data)) { // check if is a valid json?
                onError(data, 100005)
                return
            }

            // An exception thrown by onSuccess is caught here and turned into onError. The message
            // is taken from a field of the JSON body, and which field is read depends on the
            // request host.
            try {
                onSuccess(data)
            } catch (e: Exception) {
                var message: String?
                try {
                    val jsonObject = JSONObject(data)
                    if (call.request().url.host.contains("vendor.example")) {
                        message = jsonObject.getString("")
                    } else {
                        message = jsonObject.getString("message")
                    }
                } catch (ignored: Exception) {
                    message = ""
                }

                onError(message, 100006)
            }

        } else {
            onError("", 100004)
        }
    }
}
