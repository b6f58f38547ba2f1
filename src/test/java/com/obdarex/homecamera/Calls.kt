/*
 * Shared helpers for Robolectric screen tests. awaitCall turns a ResponseCallback request into a
 * blocking result. waitFor and nextStartedIntent poll the main looper until a network reply or a
 * started screen shows up, and click and findView drive views. AppTest gives each test a fresh
 * BackendStub with CameraApi pointed at it, and tracks the screens it opens so closeApp can
 * destroy them. AppTest's setup must run before any CameraApi call, and screens should be opened
 * through open so they are cleaned up.
 */
package com.obdarex.homecamera

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.obdarex.common.net.ResponseCallback
import com.obdarex.homecamera.activity.CameraApplication
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.stubs.BackendStub
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** Runs one request and waits for its callback (it arrives on an OkHttp thread): the success value, or the error as an Exception. */
fun awaitCall(request: (ResponseCallback) -> Unit): Any? {
    // The latch both blocks the test thread and publishes result: writes made before countDown are
    // visible once await returns. A callback that never arrives fails the assertion after 10
    // seconds.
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

/** Runs the main looper until [done] holds, for [timeoutMs] at most; network replies arrive on OkHttp's threads. */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // done is checked before any idling, so a condition that already holds returns at once. Each
    // pass runs up to 50 ms of looper time, then sleeps 20 ms of real time so OkHttp threads can
    // post their replies.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        assertTrue(System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
}

/** The next screen the app started. */
fun nextStartedIntent(): Intent {
    var intent: Intent? = null
    // nextStartedActivity removes the intent it returns, so each call consumes one started screen,
    // and two calls in a row wait for two starts.
    waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
    return intent!!
}

/**
 * Fails if the started intent names no component.
 */
fun nextStarted(): Class<*>? = Class.forName(nextStartedIntent().component!!.className)

fun click(activity: Activity, id: Int) = click(activity.findViewById(id))

fun click(view: View) {
    Thread.sleep(650) // past the click debounce
    view.performClick()
    ShadowLooper.idleMainLooper()
}

/** The first view of the given type in the tree under [view]. */
fun <T : View> findView(view: View, type: Class<T>): T? = when {
    // Depth-first, checking a view before its children, so the first match in layout order wins.
    type.isInstance(view) -> type.cast(view)
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), type) }
    else -> null
}

/** Screens against a fresh backend stand-in, signed out with consent given; the screens a test opens are closed after it. */
abstract class AppTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own BackendStub.
     */
    val stub = BackendStub()
    val app get() = RuntimeEnvironment.getApplication() as CameraApplication
    val started = mutableListOf<ActivityController<*>>()

    @Before
    fun startApp() {
        // Set first so that every request made afterwards, including any from initAfterPrivacy,
        // goes to this test's stub.
        CameraApi.baseUrl = stub.baseUrl()
        LoginManager.logout() // the app's objects outlive a test as they would outlive a screen
        app.initAfterPrivacy()
    }

    @After
    fun closeApp() {
        // Screens the test already destroyed itself are skipped, and the stub stops only after the
        // screens are gone.
        started.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        stub.stop()
    }

    /**
     * setup takes the screen through create, start and resume, and the controller is recorded for
     * closeApp.
     */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { started.add(it) }.get()
}
