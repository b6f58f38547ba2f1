/*
 * Robolectric tests for the common module's preferences, HTTP helpers and click debouncing. setUp
 * hands AppContext the current application before each test. Reply handling is checked by giving
 * ResponseCallback built responses through `respond` and a failure directly. The retry test runs a
 * local HTTP server whose status code can be switched between requests. `Recorder` keeps the last
 * success or error so each case asserts on its own instance.
 */
package com.obdarex.common

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.obdarex.common.activity.ViewUtils.setDebouncedClickListener
import com.obdarex.common.net.HttpUtil
import com.obdarex.common.net.ResponseCallback
import com.obdarex.common.util.AppContext
import com.obdarex.common.util.Prefs
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CommonTest {
    /**
     * A getter, so each read returns the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Set before every test body so code reading AppContext.application finds this test's
        // application.
        AppContext.application = app
    }

    @Test
    fun prefsStoreEncryptedAndRemoveBothKeyForms() {
        Prefs.putString("token", "abc")
        Prefs.putBoolean("skipLogin", true)
        // Writes go through Prefs but are checked in the raw obdarex.photos file, where neither
        // the plain key nor the plain value may appear.
        val raw = app.getSharedPreferences("obdarex.photos", Context.MODE_PRIVATE).all
        assertFalse(raw.containsKey("token"))
        assertFalse(raw.values.contains("abc"))
        // Reading back through Prefs still yields the plain value.
        assertEquals("abc", Prefs.getString("token"))
        Prefs.removeKeys("token", "skipLogin")
        // After removal, a missing string reads as empty and a missing boolean as the default
        // passed in.
        assertEquals("", Prefs.getString("token"))
        assertFalse(Prefs.getBoolean("skipLogin", false))
    }

    /**
     * Records the last outcome. failSuccess makes onSuccess throw, to test the path where handling
     * a success fails.
     */
    private class Recorder : ResponseCallback() {
        var result: Any? = null
        var error: Pair<String?, Int>? = null
        var failSuccess = false
        override fun onSuccess(obj: Any?) {
            if (failSuccess) throw IllegalStateException()
            result = obj
        }

        override fun onError(message: String?, code: Int) {
            error = message to code
        }
    }

    /**
     * Hands the callback a 200 response without sending anything; the Call is only there because
     * onResponse takes one and is never executed.
     */
    private fun respond(cb: ResponseCallback, body: String) {
        val request = Request.Builder().url("http://127.0.0.1/x").build()
        val call: Call = OkHttpClient().newCall(request)
        cb.onResponse(call, Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(body.toResponseBody("application/json".toMediaType())).build())
    }

    @Test
    fun responseCallbackSortsReplies() {
        // This JSON body reaches onSuccess unchanged, as a string.
        val ok = Recorder().also { respond(it, """{"c":0}""") }
        assertEquals("""{"c":0}""", ok.result)
        // An empty body is an error with code 100005.
        assertEquals(100005, Recorder().also { respond(it, "") }.error?.second)
        // When onSuccess throws, the error carries the body's message field and code 100006, here
        // "bad" to 100006.
        val parseFailed = Recorder().apply { failSuccess = true }.also { respond(it, """{"message":"bad"}""") }
        assertEquals("bad" to 100006, parseFailed.error)
        // A transport failure with a closed socket is coded 100001.
        val cancelled = Recorder().also { it.onFailure(OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1/").build()), IOException("Socket closed")) }
        assertEquals(100001, cancelled.error?.second)
    }

    @Test
    fun offlineRequestIsRefusedWithoutSending() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, get returns null, and the error code 100000 is already set when
        // it returns, since it is read without waiting.
        shadowOf(cm).setActiveNetworkInfo(null)
        val cb = Recorder()
        assertNull(HttpUtil.get("http://127.0.0.1:1/x", null, null, cb))
        assertEquals(100000, cb.error?.second)
    }

    @Test
    fun aServerErrorToAGetIsSentAgainUpToThreeTimesButAPostOrAClientErrorIsSentOnce() {
        // hits counts requests. The handler reads status on each request, so a change affects only
        // later requests; port 0 lets the system pick a free port, and -1 sends no body.
        val hits = java.util.concurrent.atomic.AtomicInteger()
        var status = 503
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { hits.incrementAndGet(); it.sendResponseHeaders(status, -1); it.close() }
        server.start()
        // Resets the count, sends one request, waits up to 10 s for either callback and returns
        // how many requests arrived, retries included.
        fun send(post: Boolean): Int {
            hits.set(0)
            val done = java.util.concurrent.CountDownLatch(1)
            val url = "http://127.0.0.1:${server.address.port}/x"
            val cb = object : ResponseCallback() {
                override fun onSuccess(obj: Any?) = done.countDown()
                override fun onError(message: String?, code: Int) = done.countDown()
            }
            if (post) HttpUtil.postString(url, null, "{}", cb) else HttpUtil.get(url, null, null, cb)
            done.await(10, java.util.concurrent.TimeUnit.SECONDS)
            return hits.get()
        }
        // A 503 to a GET gives the first try plus three retries, 4 requests.
        assertEquals(4, send(post = false))
        assertEquals(1, send(post = true))
        status = 404
        // A 404 is not sent again, even for a GET.
        assertEquals(1, send(post = false))
        server.stop(0)
    }

    @Test
    fun uploadProgressStaysWithinTheBodyEachTimeItIsWritten() {
        var last = 0L to 0L
        val form = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("f", "x").build()
        val body = com.obdarex.common.net.ProgressRequestBody(form, "f", "/x", object : com.obdarex.common.net.ProgressListener {
            override fun onProgress(totalBytes: Long, writtenBytes: Long, fileKey: String, filePath: String) { last = totalBytes to writtenBytes }
        })
        // Written three times, the last report must still be (contentLength, contentLength), so
        // written bytes start over on each write rather than growing to three times the length.
        repeat(3) { body.writeTo(okio.Buffer()) }
        assertEquals(body.contentLength() to body.contentLength(), last)
    }

    @Test
    fun queryStringEncodesValuesAndSkipsBlankKeys() {
        val query = HttpUtil.buildQueryString(linkedMapOf<String, Any?>("q" to "a b", "" to "x", "n" to null))
        // "a b" becomes a+b, the empty key is dropped, a null value becomes empty, and every pair
        // ends with &, the last included.
        assertEquals("q=a+b&n=&", query)
    }

    @Test
    fun debouncedClickDropsRepeatsWithin600ms() {
        var clicks = 0
        val view = View(app)
        view.setDebouncedClickListener { clicks++ }
        // Two clicks with no time between them count as one.
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
    }
}
