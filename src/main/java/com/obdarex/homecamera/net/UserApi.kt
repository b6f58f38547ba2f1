package com.obdarex.homecamera.net

import com.obdarex.homecamera.bean.BindWatchResult
import com.obdarex.homecamera.bean.HhFamliyUserChildBean
import com.obdarex.homecamera.bean.ResultBean
import com.obdarex.homecamera.bean.WatchIndexResult
import com.obdarex.watch.WatchManager

/**
 * The HeHuan family and watch calls, which no server client in this code base offers (the other
 * account calls are on CameraApi): each one reports UNSUPPORTED to its error callback.
 */
object UserApi {
    const val UNSUPPORTED = 100010

    private fun unsupported(onError: (String?, Int) -> Unit) = onError("unsupported", UNSUPPORTED)

    fun queryHhFamilyInvite(code: Int, callback: (ResultBean<HhFamliyUserChildBean>) -> Unit, onError: (String?, Int) -> Unit) =
        unsupported(onError)

    fun joinHhFamily(code: Int, callback: (Any) -> Unit, onError: (String?, Int) -> Unit) = unsupported(onError)

    fun queryWatchBindInfo(mac: String, callback: (ResultBean<BindWatchResult>) -> Unit, onError: (String?, Int) -> Unit) =
        unsupported(onError)

    fun bindWatch(uid: String, deviceUserId: String, callback: (ResultBean<Any>) -> Unit, onError: (String?, Int) -> Unit) =
        unsupported(onError)

    fun getWatchIndex(deviceUserId: String, callback: (ResultBean<WatchIndexResult>) -> Unit, onError: (String?, Int) -> Unit) =
        unsupported(onError)

    fun uploadWatchData(connectors: List<WatchManager.Connector>, callback: (ResultBean<Any>) -> Unit, onError: (String?, Int) -> Unit) =
        unsupported(onError)
}
