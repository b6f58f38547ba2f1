package com.obdarex.homecamera

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.obdarex.common.net.ResponseCallback
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.stubs.BackendStub
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Runs one request and waits for its callback (it arrives on an OkHttp thread): the success value, or the error as an Exception. */
fun awaitCall(request: (ResponseCallback) -> Unit): Any? {
    val latch = CountDownLatch(1)
    var result: Any? = null
    request(object : ResponseCallback() {
        override fun onSuccess(obj: Any?) { result = obj; latch.countDown() }
        override fun onError(message: String?, code: Int) { result = Exception("$code $message"); latch.countDown() }
    })
    assertTrue(latch.await(10, TimeUnit.SECONDS))
    return result
}

/** Logs in with the SMS code the backend stand-in issued, through CameraApi. */
fun smsLogin(stub: BackendStub, mobile: String) {
    awaitCall { CameraApi.sendSms(mobile, it) }
    awaitCall { CameraApi.loginBySms(mobile, stub.smsCode(mobile), it) }
}

/** Runs the main looper until [done] holds; network replies arrive on OkHttp's threads. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue(System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
}

/** The next screen the app started. */
fun nextStartedIntent(): Intent {
    var intent: Intent? = null
    waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
    return intent!!
}

fun nextStarted(): Class<*>? = Class.forName(nextStartedIntent().component!!.className)

fun click(activity: Activity, id: Int) = click(activity.findViewById(id))

fun click(view: View) {
    Thread.sleep(650) // past the click debounce
    view.performClick()
    ShadowLooper.idleMainLooper()
}

/** The first view of the given type in the tree under [view]. */
fun <T : View> findView(view: View, type: Class<T>): T? = when {
    type.isInstance(view) -> type.cast(view)
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), type) }
    else -> null
}
