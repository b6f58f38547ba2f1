package com.obdarex.homecamera.api

import com.obdarex.common.net.ResponseCallback
import com.obdarex.common.util.AppContext
import com.obdarex.homecamera.bean.DataAutoLogin
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.bean.ResultBean
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.stubs.BackendStub
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CameraApiTest {
    private val stub = BackendStub()

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        CameraApi.baseUrl = stub.baseUrl()
    }

    @After
    fun tearDown() = stub.stop()

    // Runs one request and waits for its callback (it arrives on an OkHttp thread): the success value, or the error.
    private fun call(request: (ResponseCallback) -> Unit): Any? {
        val latch = CountDownLatch(1)
        var result: Any? = null
        request(object : ResponseCallback() {
            override fun onSuccess(obj: Any?) { result = obj; latch.countDown() }
            override fun onError(message: String?, code: Int) { result = Exception("$code $message"); latch.countDown() }
        })
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return result
    }

    @Suppress("UNCHECKED_CAST")
    private fun login(mobile: String): DataAutoLogin {
        call { CameraApi.sendSms(mobile, it) }
        return (call { CameraApi.loginBySms(mobile, stub.smsCode(mobile), it) } as ResultBean<DataAutoLogin>).d!!
    }

    @Test
    fun smsLoginSavesTheSessionAndRefusesAWrongCode() {
        call { CameraApi.sendSms("13800000001", it) }
        val wrong = String.format("%04d", (stub.smsCode("13800000001").toInt() + 1) % 10000)
        val refused = call { CameraApi.loginBySms("13800000001", wrong, it) }
        assertTrue(refused.toString(), refused is Exception && refused.message!!.contains("验证码错误"))

        val first = login("13800000001")
        assertTrue(first.new)
        assertEquals(first.token, LoginManager.getToken())
        assertEquals("13800000001", LoginManager.getMobile())
        assertFalse(login("13800000001").new)
    }

    @Test
    fun bindDeviceListReturnsTheBoundAccounts() {
        val other = login("13800000002")
        login("13800000001")
        stub.bind("13800000001", "13800000002")
        @Suppress("UNCHECKED_CAST")
        val list = call { CameraApi.getBindDeviceList(it) } as List<DeviceInfo>
        assertEquals(listOf(other.uid), list.map { it.friendId })
        assertEquals(1, LoginManager.deviceInfoMap.size())
    }
}
