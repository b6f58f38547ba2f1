/*
 * Wraps the app's HTTP calls for login and account data, bound devices, info cards, feeds,
 * recommendations and searches, the hhFamily and watch endpoints, and a multi-step upload of local
 * files into a cloud photo album. Most endpoints go through sendRequest, which checks the network
 * and wraps the caller's lambdas in RequestCallback. RequestCallback reads the ResultBean
 * envelope, passes the raw body on when c is 0, and otherwise resends or reports the error. The
 * cloud upload is a chain of callbacks: uploadFiles picks devices, and queryFamilyCloud,
 * queryCloudPhoto and queryContentList locate the album and cache its params in contentListParams.
 * uploadPendingFiles then sends one file at a time through requestUploadUrl, requestUploadFile and
 * requestDownloadUrl, with UploadQueueCallback starting the next file after each result and a
 * cover thumbnail chosen once the queue is empty. Shared state lives in baseUrl, cloudUrl,
 * musicUrl, contentListParams and LoginManager's device map and token.
 */
package com.obdarex.homecamera.api

import android.util.SparseArray
import com.google.gson.reflect.TypeToken
import com.obdarex.common.net.HttpUtil
import com.obdarex.common.net.JsonUtil
import com.obdarex.common.net.ResponseCallback
import com.obdarex.common.util.DeviceUtils
import com.obdarex.common.util.Logger
import com.obdarex.common.util.TimeFormatter
import com.obdarex.homecamera.bean.AccountInfo
import com.obdarex.homecamera.bean.BindWatchResult
import com.obdarex.homecamera.bean.CameraAddContactsParam
import com.obdarex.homecamera.bean.CloudCommonParam
import com.obdarex.homecamera.bean.CloudContentListParam
import com.obdarex.homecamera.bean.CloudFileUploadURLParam
import com.obdarex.homecamera.bean.CloudPhoto
import com.obdarex.homecamera.bean.CloudPhotoParam
import com.obdarex.homecamera.bean.CloudResultBean
import com.obdarex.homecamera.bean.CloudUploadItem
import com.obdarex.homecamera.bean.CommonAccountInfo
import com.obdarex.homecamera.bean.DataAutoLogin
import com.obdarex.homecamera.bean.DataCloudPhotoList
import com.obdarex.homecamera.bean.DataContentList
import com.obdarex.homecamera.bean.DataFamilyCloudList
import com.obdarex.homecamera.bean.DataFileDownloadURL
import com.obdarex.homecamera.bean.DataGetDiskResult
import com.obdarex.homecamera.bean.DataUploadResult
import com.obdarex.homecamera.bean.DataUserInfo
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.bean.FeedListParam
import com.obdarex.homecamera.bean.FeedListResult
import com.obdarex.homecamera.bean.FeedOperateParam
import com.obdarex.homecamera.bean.HeHuanSignResult
import com.obdarex.homecamera.bean.HhFamliyUserChildBean
import com.obdarex.homecamera.bean.MedicRecordsResult
import com.obdarex.homecamera.bean.RealStatusResult
import com.obdarex.homecamera.bean.ImSign
import com.obdarex.homecamera.bean.WatchIndexResult
import com.obdarex.watch.WatchManager
import com.obdarex.homecamera.bean.InviteMsgBean
import com.obdarex.homecamera.bean.ListenDemandParam
import com.obdarex.homecamera.bean.LookDemandParam
import com.obdarex.homecamera.bean.MusicBean
import com.obdarex.homecamera.bean.MusicRecommend
import com.obdarex.homecamera.bean.MusicSearchBean
import com.obdarex.homecamera.bean.MusicSearchParam
import com.obdarex.homecamera.bean.Photo
import com.obdarex.homecamera.bean.PublishContentParam
import com.obdarex.homecamera.bean.ResultBean
import com.obdarex.homecamera.bean.ResultListBean
import com.obdarex.homecamera.bean.SetReminderParam
import com.obdarex.homecamera.bean.ShareMsgBean
import com.obdarex.homecamera.bean.SystemNotifyBean
import com.obdarex.homecamera.bean.UploadContent
import com.obdarex.homecamera.bean.UploadResult
import com.obdarex.homecamera.bean.UserInfo
import com.obdarex.homecamera.bean.VideoBean
import com.obdarex.homecamera.bean.VideoRecommend
import com.obdarex.homecamera.util.DeviceIdUtil
import com.obdarex.homecamera.util.LoginManager
import java.io.File
import java.io.IOException
import java.util.Date
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

/**
 * 摄像头应用相关的API
 */
object CameraApi {
    // 绑定设备列表
    class DeviceListType : TypeToken<ResultBean<List<DeviceInfo>>>()
    // 自动登录
    class AutoLoginType : TypeToken<ResultBean<DataAutoLogin>>()

    /**
     * Each subclass here fixes one generic response shape for JsonUtil.fromJson, because a plain
     * class literal would lose the type arguments at runtime. ActionResultType, EmptyResultType,
     * OperationResultType and StatusResultType all describe the same ResultBean<Any> shape and
     * differ only in name.
     */
    class ActionResultType : TypeToken<ResultBean<Any>>()

    class InviteMsgType : TypeToken<ResultBean<InviteMsgBean>>()

    /**
     * Cloud album responses are wrapped in CloudResultBean, whose code, message and data fields
     * are read below, rather than in ResultBean's c, m and d.
     */
    class UploadResultType : TypeToken<CloudResultBean<DataUploadResult<UploadResult>>>()

    class DeviceInfoType : TypeToken<ResultBean<DeviceInfo>>()

    class ImSignType : TypeToken<ResultBean<ImSign>>()

    class FileUrlType : TypeToken<CloudResultBean<DataFileDownloadURL>>()

    class CloudContentListType : TypeToken<CloudResultBean<DataContentList>>()

    class CloudPhotoListType : TypeToken<CloudResultBean<DataCloudPhotoList>>()

    class SystemNotifyListType : TypeToken<ResultBean<List<SystemNotifyBean>>>()

    class StringResultType : TypeToken<ResultBean<String>>()

    class EmptyResultType : TypeToken<ResultBean<Any>>()

    class OperationResultType : TypeToken<ResultBean<Any>>()

    class ShareMsgType : TypeToken<ResultBean<ShareMsgBean>>()

    class UserInfoType : TypeToken<ResultBean<DataUserInfo>>()

    class StatusResultType : TypeToken<ResultBean<Any>>()

    class MusicRecommendListType: TypeToken<ResultBean<ResultListBean<MusicRecommend>>>()

    /**
     * MusicSearchBean is not wrapped in ResultBean, matching the raw body that RequestCallback
     * hands through unchecked for the music search URL.
     */
    class MusicSearchType: TypeToken<MusicSearchBean<MusicBean>>()

    class VideoRecommendListType: TypeToken<ResultBean<ResultListBean<VideoRecommend>>>()

    class VideoListType: TypeToken<ResultBean<ResultListBean<VideoBean>>>()

    class FeedListType: TypeToken<ResultBean<FeedListResult>>()

    /**
     * Adapts HttpUtil's ResponseCallback to the lambda style of sendRequest and carries every
     * argument needed to send the same request again. On success it checks the ResultBean
     * envelope; on failure it either resends through sendRequest with retryCount lowered by one or
     * hands message and code to failureCallback. With the default retry of 3, a request that keeps
     * failing with a retryable code is sent 4 times (retry 3, 2, 1, 0) before failureCallback
     * runs.
     */
    class RequestCallback(
        private val url: String,
        private val successCallback: ((Any) -> Unit)?,
        private val params: Map<String, Any?>?,
        private val retryCount: Int,
        private val type: String,
        private val headers: Map<String, Any?>?,
        private val failureCallback: ((String, Int) -> Unit)?
    ) : ResponseCallback() {
        class ResultType : TypeToken<ResultBean<Any>>()
        override fun onSuccess(responseBody: Any?) {
            /**
             * The music search service answers without the ResultBean envelope, so its body skips
             * the c check and goes to successCallback unchanged; with a null body or no callback
             * nothing is called.
             */
            if (url.startsWith("$musicUrl/music/search")) {
                if (successCallback != null && responseBody != null) {
                    successCallback.invoke(responseBody)
                }
                return
            }
            /**
             * Every other body is parsed as ResultBean<Any> only to read c and m. successCallback
             * still receives the original JSON string, and each endpoint method below parses it
             * again into its own type.
             */
            val result: ResultBean<*> = JsonUtil.fromJson<ResultBean<Any>>(
                responseBody as String, ResultType().type )
            /**
             * c equal to 0 is success. Any other value is routed through this class's own onError,
             * so a server-side error code can trigger a resend in the same way as any other call
             * to onError, unless isRetryable excludes that code.
             */
            if (result.c == 0) {
                successCallback?.invoke(responseBody)
            } else {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("obdarex api=$url -> error 56: $params $responseBody ")
                }
                onError(result.m, result.c)
            }
        }
        // The resend goes back through sendRequest, which builds a fresh RequestCallback and
        // checks the network again, reporting code 100000 through failureCallback if the network
        // is gone. For example, retryCount 1 with code 500 and the network up resends once with 0
        // left; the next failure goes straight to failureCallback. A null error message reaches
        // failureCallback as an empty string.
        override fun onError(error: String?, code: Int) {
            // A retry resends the same type, headers and params with one attempt fewer.
            if (isRetryable(retryCount, code)) {
                sendRequest(type, url, headers, params, successCallback, failureCallback, retryCount - 1)
            } else {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("obdarex api=$url -> code=$code error=$error $params")
                }
                failureCallback?.invoke(error ?: "", code)
            }
        }
    }

    private fun logResponse(result: CloudResultBean<*>?) {
    }

    // 云服务返回列表的第一个值存入callback
    class CoverUrlCallback(
        private val batchCallback: PhotoBatchCallback,
        private val deviceInfo: DeviceInfo
    ) : ResponseCallback() {
        class DiskContentType : TypeToken<CloudResultBean<DataGetDiskResult>>()

        /**
         * Picks the cover URL for a device after an upload batch. The first entry in contentList
         * with a non-empty bigthumbnailURL wins and later entries are not looked at. An empty URL
         * is reported when no entry has one or nodeCount is 0. A body that does not parse, or a
         * response without data, goes to onError with 100006.
         */
        override fun onSuccess(responseBody: Any?) {
            val diskResult =
                JsonUtil.fromJson<CloudResultBean<DataGetDiskResult>>(responseBody as String?, DiskContentType().type)
            logResponse(diskResult)
            if (diskResult == null) {
                onError("数据解析错误:$responseBody", 100006)
                return
            }
            /**
             * Code 20011 ends the batch without an error report: onComplete runs first, then an
             * empty thumbnail URL is reported for the device.
             */
            if (diskResult.code == 20011) {
                batchCallback.onComplete()
                batchCallback.onThumbnailReady("", deviceInfo)
            } else {
                val result = diskResult.data ?: run {
                    onError(
                        "获取缩略图地址错误 $responseBody",
                        100006
                    )
                    return
                }
                if (result.getDiskResult.nodeCount > 0) {
                    for (obj in result.getDiskResult.contentList) {
                        if (obj.bigthumbnailURL.isNotEmpty()) {
                            batchCallback.onThumbnailReady(obj.bigthumbnailURL, deviceInfo)
                            return
                        }
                    }
                    batchCallback.onThumbnailReady("", deviceInfo)
                } else {
                    batchCallback.onThumbnailReady("", deviceInfo)
                }
            }
        }

        /**
         * The failure is passed to the batch callback; if batchCallback keeps PhotoBatchCallback's
         * onError, it is counted toward completion there.
         */
        override fun onError(error: String?, code: Int) {
            batchCallback.onError(error, code)
        }
    }

    /**
     * First step of the album lookup started by queryFamilyCloud. It reads the family cloud list
     * and continues with queryCloudPhoto for the first cloud's cloudID. Every callback method
     * forwards to batchCallback, and queryCloudPhoto also receives batchCallback, so all later
     * steps report straight to the caller's PhotoBatchCallback rather than to this wrapper.
     */
    class FamilyCloudCallback(
        private val batchCallback: PhotoBatchCallback,
        private val deviceInfo: DeviceInfo,
        private val param: CloudCommonParam
    ) : PhotoBatchCallback() {
        class FamilyCloudListType : TypeToken<CloudResultBean<DataFamilyCloudList?>>()

        override fun onError(error: String?, code: Int) {
            batchCallback.onError(error, code)
        }

        override fun onComplete() {
            batchCallback.onComplete()
        }

        override fun setProgress(totalCount: Int, pageIndex: Int) {
            batchCallback.setProgress(totalCount, pageIndex)
        }

        override fun onProgress(
            total: Long,
            current: Long,
            fileKey: String,
            filePath: String
        ) {
            batchCallback.onProgress(total, current, fileKey, filePath)
        }

        override fun onSuccess(responseBody: Any?) {
            val listResult = JsonUtil.fromJson<CloudResultBean<DataFamilyCloudList>>(
                responseBody as String?, FamilyCloudListType().type
            )
            logResponse(listResult)
            if (listResult == null) {
                onError("数据解析错误:$responseBody",
                    100006
                )
                return
            } else if (listResult.code == 20011) {
                onComplete()
                batchCallback.onThumbnailReady("", deviceInfo)
                return
            }
            val result = listResult.data
            if (result != null) {
                // Only familyCloudList[0] is used. A totalCount of 0 is reported as 100007, and a
                // response with no data reports the server message with 100009.
                if (result.totalCount > 0) {
                    queryCloudPhoto(
                        CloudPhotoParam(param, result.familyCloudList[0].cloudID),
                        deviceInfo,
                        batchCallback
                    )
                } else {
                    onError("家庭云没有列表", 100007)
                }
            } else {
                onError(
                    listResult.message.toString(),
                    100009
                )
            }
        }
    }

    /**
     * Handles the upload of one local cover image to baseUrl's uploadFile endpoint. The URL in d
     * is reported as the device's thumbnail, or an empty string when the body does not parse or d
     * is null. The local file at filePath is deleted after any response, while on failure it stays
     * and the error goes to batchCallback.
     */
    class FileUploadCallback(
        private val batchCallback: PhotoBatchCallback,
        private val deviceInfo: DeviceInfo,
        private val filePath: String
    ) : ResponseCallback() {
        class UploadPathResultType : TypeToken<ResultBean<String?>>()
        override fun onSuccess(responseBody: Any?) {
            val listResult = JsonUtil.fromJson<ResultBean<String>>(
                responseBody as String?, UploadPathResultType().type
            )
            val thumbnailUrl = listResult?.d
            if (listResult == null || thumbnailUrl == null) {
                batchCallback.onThumbnailReady("", deviceInfo)
            } else {
                batchCallback.onThumbnailReady(thumbnailUrl, deviceInfo)
            }
            /**
             * Deletion happens after the thumbnail is reported, and its boolean result is not
             * checked.
             */
            val uploadFile = File(filePath)
            uploadFile.delete()
            Logger.debug("上传成功： $responseBody")
        }

        override fun onError(error: String?, code: Int) {
            Logger.debug("上传失败： $error")
            batchCallback.onError(error, code)
        }
    }

    // 批量请求队列回调
    class UploadQueueCallback(
        private val batchCallback: PhotoBatchCallback,
        private val uploads: List<CloudUploadItem>,
        private val param: CloudContentListParam,
        private val deviceInfo: DeviceInfo
    ) : PhotoBatchCallback() {
        /**
         * Only logs the caller. Completion is tracked on batchCallback, which receives every
         * success and error forwarded below.
         */
        override fun onComplete() {
            Logger.logCallerLocation()
        }

        override fun setProgress(totalCount: Int, pageIndex: Int) {
            batchCallback.setProgress(totalCount, pageIndex)
        }

        /**
         * The result is forwarded first, so batchCallback's counts include this file before the
         * next one is queued by checkFinished.
         */
        override fun onSuccess(responseBody: Any?) {
            batchCallback.onSuccess(responseBody)
            checkFinished()
        }

        /**
         * A failed file does not stop the queue: checkFinished still starts the next file.
         */
        override fun onError(error: String?, code: Int) {
            batchCallback.onError(error, code)
            checkFinished()
        }

        override fun onProgress(total: Long, current: Long, fileKey: String, filePath: String) {
            batchCallback.onProgress(total, current, fileKey, filePath)
        }

        override fun addPhoto(photo: Photo) {
            batchCallback.addPhoto(photo)
        }

        /**
         * Advances the queue by dropping the file just handled: uploads [a, b, c] becomes [b, c].
         * With only one element left the list becomes null, and uploadPendingFiles then switches
         * from uploading to choosing the cover thumbnail. The next step gets batchCallback itself,
         * so each file is wrapped in a new UploadQueueCallback holding the shorter list.
         */
        private fun checkFinished() {
            val subList = if (uploads.size > 1) { uploads.subList(1, uploads.size) } else { null }
            uploadPendingFiles(param, deviceInfo, subList, batchCallback)
        }
    }

    private var defaultText: String = ""

    // 接口服务地址
    @JvmStatic
    var baseUrl = "https://api.service.example"

    // 家庭云相册服务地址
    @JvmStatic
    var cloudUrl = "https://miniapp.yun.139.com/richlifeApp/devapp/andAlbum/openApi"

    // 音乐搜索服务地址
    @JvmStatic
    var musicUrl = "http://203.0.113.10:9999"


    /**
     * Common path for most endpoints in this object. Without a network, onError gets an empty
     * message and code 100000 and no request is made. Otherwise the call goes to HttpUtil with a
     * RequestCallback that holds every argument, so a retry can repeat the request exactly. type
     * is compared case-insensitively: "post" uses HttpUtil.postJsonBody, and anything else,
     * including the default "get", uses HttpUtil.get.
     */
    private fun sendRequest(
        type: String = "get",
        url: String,
        header: Map<String, Any?>? = null,
        params: Map<String, Any?>? = null,
        callback: ((Any) -> Unit)? = null,
        onError: ((msg: String, code: Int) -> Unit)? = null,
        retry: Int = 3
    ) {
        if (!DeviceUtils.isNetworkAvailable()) {
            Logger.debug("$params")
            onError?.invoke("", 100000)
            return
        }
        if (Logger.isDebugEnabled()) {
            Logger.error("httpPost retry=$retry params=$params header=${header?.keys} ")
        }

        val callbackWrapper: ResponseCallback = RequestCallback(
            url,
            callback,
            params,
            retry,
            type,
            header,
            onError
        )
        when (type.lowercase()) {
            "post" -> {
                HttpUtil.postJsonBody(url, header, params, callbackWrapper)
            }

            else -> {
                HttpUtil.get(url, header, params, callbackWrapper)
            }
        }
    }

    /**
     * A resend needs the network, at least one attempt left, and a code other than 0, 20000 or
     * 20020. For example, retry 2 with code 20020 gives false, so that error is reported at once.
     */
    private fun isRetryable(retry: Int, code: Int): Boolean {
        return DeviceUtils.isNetworkAvailable() && retry > 0 &&
                !listOf(0, 20000, 20020).contains(code)
    }

    /**
     * Shared failure for responses whose payload is missing: message "result is empty" with code
     * 100009. It returns null when onError is null.
     */
    private fun reportEmptyResult(onError: ((msg: String, code: Int) -> Unit)?): Unit? =
        onError?.invoke("result is empty", 100009)

    /**
     * 上传文件
     */
    @JvmStatic
    fun uploadFile(
        filePath: String,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        // Calls HttpUtil.uploadFile directly with form field name "file", so there is no network
        // precheck and no retry here. The callback receives the URL from d; a body that does not
        // parse or has no d goes to onError as an empty result.
        HttpUtil.uploadFile(
            "$baseUrl/h5/V10/uploadFile",
            commonHeaders(),
            null,
            "file",
            filePath,
            object : ResponseCallback() {
                override fun onError(errorMsg: String?, code: Int) {
                    Logger.debug(errorMsg)
                    onError?.invoke(errorMsg ?: "", code)
                }

                override fun onSuccess(response: Any?) {
                    val returnUrlObj = JsonUtil.fromJson<ResultBean<String>>(
                        response as String?,
                        StringResultType().type
                    )
                    val url = returnUrlObj?.d
                    if (returnUrlObj != null && url != null) {
                        callback?.invoke(url)
                    } else {
                        reportEmptyResult(onError)
                    }
                    Logger.debug("$response")
                }
            }
        )
    }

    /**
     * Every value travels in the URL query, with null as the second argument to postJson.
     * smsLength, appId and the device id are fixed by this call, and the raw response goes
     * straight to callback.
     */
    fun sendSms(mobile: String?, callback: ResponseCallback) {
        HttpUtil.postJson(
            "$baseUrl/user/M10/sendsms?smsLength=4&appId=40000&deviceId=${DeviceIdUtil.getDeviceId()}&mobile=${mobile}",
            null,
            callback
        )
    }

    /**
     * item selects which info card field receives value, sent together with the current device id
     * from LoginManager. For example, item 4 sends birthday=value. A null item or one outside 1 to
     * 6 yields null params, and the post is still sent. The lambda only forwards the raw body,
     * which RequestCallback has already checked for c equal to 0.
     */
    @JvmStatic
    fun editInfoCard(
        item: Int?,
        value: Any,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        val field = when(item) {
            1 -> "remark"
            2 -> "backgroundImgUrl" // 背景图片
            3 -> ""
            4 -> "birthday" // 生日信息编辑锚点
            5 -> "bloodType" // 血型信息行编辑锚点
            6 -> "anniversaryDay"// 纪念日信息行编辑锚点
            else -> null
        }
        val params = if (field == null) null else mapOf(
            field to value,
            "" to LoginManager.deviceInfo?.id
        )
        sendRequest(
            "post",
            "$baseUrl/h5/V10/editInfoCard?",
            commonHeaders(), params, {
                callback?.invoke(it)
            }, onError
        )
    }

    /**
     * Allows a single resend instead of the default three. callback receives the whole parsed
     * ResultBean, not only d, and only when parsing returns an envelope with c equal to 0.
     */
    fun getWeChatShareUrl(
        deviceUid: String,
        callback: ((ResultBean<ShareMsgBean>) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "get",
            "$baseUrl/h5/V10/getWeChatShareUrl",
            commonHeaders(),
            mapOf("deviceUid" to deviceUid),
            {
                val returnObj = JsonUtil.fromJson<ResultBean<ShareMsgBean>>(
                    it as String,
                    ShareMsgType().type
                )
                if (callback != null && returnObj != null && returnObj.c == 0) {
                    callback(returnObj)
                }
            },
            onError,
            1
        )
    }

    /**
     * Uses the default retry count. callback receives the whole parsed envelope when it parses and
     * c is 0.
     */
    fun getUserInfoForShare(
        toUid: String,
        callback: ((ResultBean<InviteMsgBean>) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        val url = "$baseUrl/user/getUserInfoByUidForShare"
        sendRequest(
            "get", url, commonHeaders(), mapOf("uid" to toUid), {
                val returnObj = JsonUtil.fromJson<ResultBean<InviteMsgBean>>(
                    it as String,
                    InviteMsgType().type
                )
                if (callback != null && returnObj != null && returnObj.c == 0) {
                    callback(returnObj)
                }
            }, onError
        )
    }

    /**
     * Both values travel in the query string of a post with no params. With name "a" and avatar
     * null, the URL ends in "update?name=a&"; with both null, it ends in "update?".
     */
    fun updateUser(
        name: String?,
        avatar: String?,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        val url = buildString {
            append("$baseUrl/user/update?")
            if (name != null) {
                append("name=$name&")
            }
            if (avatar != null) {
                append("avatar=$avatar")
            }
        }
        sendRequest("post", url, commonHeaders(), null, {
            callback?.invoke(it)
        }, onError)
    }

    /**
     * 登录
     */
    fun loginBySms(
        mobile: String,
        smsCode: String,
        callback: ResponseCallback
    ) {
        // Calls HttpUtil.postString directly, with deviceId and the app id in the second argument
        // and an empty JSON object as the body. There is no network precheck, retry or c check
        // here. A parsed response with d stores the login through LoginManager.saveLoginInfo
        // before callback.onSuccess receives the whole envelope.
        HttpUtil.postString(
            "$baseUrl/user/M10/jyCameraLogin/login?smscode=$smsCode&mobile=$mobile",
            mapOf(
                "deviceId" to DeviceIdUtil.getDeviceId(),
                "appid" to 40000
            ),
            "{}",
            object : ResponseCallback() {
                override fun onSuccess(response: Any?) {
                    val returnObj =
                        JsonUtil.fromJson<ResultBean<DataAutoLogin>>(
                            response as String?,
                            AutoLoginType().type
                        )

                    returnObj.logResponse()

                    // The checks that follow are exclusive: each response either saves the login
                    // and reports success, or reaches callback.onError with 100006, carrying the
                    // raw text when parsing fails or m when d is missing.
                    if (returnObj == null) {
                        onError(response.toString(), 100006)
                    }

                    if (returnObj != null) {
                        val loginData = returnObj.d

                        if (loginData != null) {
                            Logger.debugLog("$loginData -> ${JsonUtil.toJson(loginData)}")

                            LoginManager.saveLoginInfo(mobile, loginData)
                            callback.onSuccess(returnObj)
                        } else {
                            onError(returnObj.m, 100006)
                        }
                    }
                }

                override fun onError(errorMsg: String?, code: Int) {
                    callback.onError(errorMsg, code)
                }
            }
        )
    }

    /**
     * 注销用户
     */
    @JvmStatic
    fun logoff(
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        // The raw body goes to callback once RequestCallback has seen c equal to 0.
        sendRequest(
            "post",
            "$baseUrl/user/M10/jyCameraLogoff/logoff",
            commonHeaders(), null, callback, onError
        )
    }

    /**
     * 获取用户密钥
     */
    fun getImSign(callback: ResponseCallback) {
        // Follows the same flow as loginBySms but sends commonHeaders, and callback.onSuccess
        // receives only the ImSign payload, not the envelope. Missing d reports the server message
        // m, and a body that does not parse reports the raw text; both use code 100006.
        HttpUtil.postString(
            "$baseUrl/h5/club/user/getSign",
            commonHeaders(),
            "{}",
            object : ResponseCallback() {
                override fun onSuccess(response: Any?) {
                    val returnObj =
                        JsonUtil.fromJson<ResultBean<ImSign>>(response as String?, ImSignType().type)

                    returnObj.logResponse()

                    if (returnObj != null) {
                        val signData = returnObj.d

                        if (signData != null) {
                            Logger.debugLog("$signData -> ${JsonUtil.toJson(signData)}")

                            callback.onSuccess(returnObj.d)
                        } else {
                            onError(returnObj.m, 100006)
                        }
                    }

                    if (returnObj == null) {
                        onError(response.toString(), 100006)
                    }
                }

                override fun onError(errorMsg: String?, code: Int) {
                    callback.onError(errorMsg, code)
                }
            }
        )
    }

    @JvmStatic
    fun notifyVideoNotConnect(
        userId: Int, myNickName: String, myAvatar: String
    ) {
        // Fire-and-forget post: both outcomes are ignored, and the caller gets no result.
        HttpUtil.postJsonBody(
            "$baseUrl/h5/club/v2/videoNotConnect",
            commonHeaders(),
            mapOf(
                "userId" to userId, "nick" to myNickName, "avatar" to myAvatar
            ),
            object : ResponseCallback() {
                override fun onSuccess(response: Any?) {
                }

                override fun onError(errorMsg: String?, code: Int) {
                }
            }
        )
    }

    /**
     * 结束会议
     */
    @JvmStatic
    fun endMeeting(
        meetingId: Int,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) = sendRequest("post", "$baseUrl/h5/club/v2/endMeeting", commonHeaders(), mapOf("meetingId" to meetingId), callback, onError)

    fun setReminder(
        reminderParam: SetReminderParam,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        // Parameters come from the param object's own non-null fields through toFieldMap. The
        // lambda runs only after c was 0; it passes d to callback, or reports an empty result when
        // d is null.
        sendRequest(
            "get",
            "$baseUrl/h5/V10/setReminder",
            commonHeaders(),
            reminderParam.toFieldMap(),
            { result ->
                val returnObj = JsonUtil.fromJson<ResultBean<Any>>(
                    result as String,
                    OperationResultType().type
                )
                val value = returnObj.d
                if (value != null) {
                    callback?.invoke(value)
                } else {
                    reportEmptyResult(onError)
                }
            },
            onError
        )
    }

    fun listenDemand(
        listenDemandParam: ListenDemandParam,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        // Same flow as setReminder: ListenDemandParam's non-null fields go out as query values,
        // and d or an empty-result error comes back.
        sendRequest(
            "get",
            "$baseUrl/h5/V10/listenDemand",
            commonHeaders(),
            listenDemandParam.toFieldMap(),
            { result ->
                val returnObj = JsonUtil.fromJson<ResultBean<Any>>(
                    result as String,
                    ActionResultType().type
                )
                val value = returnObj.d
                if (value != null) {
                    callback?.invoke(value)
                } else {
                    reportEmptyResult(onError)
                }
            },
            onError
        )
    }

    fun lookDemand(
        lookDemandParam: LookDemandParam,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        // Same flow as setReminder, built from LookDemandParam's non-null fields.
        sendRequest(
            "get",
            "$baseUrl/h5/V10/lookDemand",
            commonHeaders(),
            lookDemandParam.toFieldMap(),
            { result ->
                val returnObj = JsonUtil.fromJson<ResultBean<Any>>(
                    result as String,
                    StatusResultType().type
                )
                val value = returnObj.d
                if (value != null) {
                    callback?.invoke(value)
                } else {
                    reportEmptyResult(onError)
                }
            },
            onError
        )
    }

    /**
     * Posts the non-null fields of feedOperateParam and forwards the raw JSON body without parsing
     * it.
     */
    fun operateFeed(
        feedOperateParam: FeedOperateParam,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "post",
            "$baseUrl/h5/V10/feedOperate",
            commonHeaders(),
            feedOperateParam.toFieldMap(),
            { result -> callback?.invoke(result) },
            onError
        )
    }

    /**
     * callback receives the FeedListResult from d, and an envelope with no d becomes the 100009
     * empty-result error.
     */
    fun listFeeds(
        feedListParam: FeedListParam,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "post",
            "$baseUrl/h5/V10/feedList",
            commonHeaders(),
            feedListParam.toFieldMap(),
            { result ->
                val returnObj = JsonUtil.fromJson<ResultBean<FeedListResult>>(
                    result as String,
                    FeedListType().type
                )
                Logger.debug("resp=${returnObj}")
                val value = returnObj.d
                if (value != null) {
                    callback?.invoke(value)
                } else {
                    reportEmptyResult(onError)
                }
            },
            onError
        )
    }

    /**
     * The raw body is logged and forwarded unchanged once c is 0.
     */
    fun deleteContent(
        itemId: Int,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "get",
            "$baseUrl/h5/V10/deleteContent",
            commonHeaders(), mapOf("" to itemId), { result ->
                Logger.debug("resp=${result}")
                callback?.invoke(result)
            }, onError
        )
    }

    /**
     * The whole ResultBean goes to the callback; a non-zero c has gone to onError already.
     */
    private fun <T> requestResult(
        type: String, path: String, params: Map<String, Any?>, token: TypeToken<ResultBean<T>>,
        callback: (ResultBean<T>) -> Unit, onError: ((msg: String, code: Int) -> Unit)?
    ) = sendRequest(type, "$baseUrl$path", commonHeaders(), params,
        { callback(JsonUtil.fromJson(it as String, token.type)) }, onError)

    /**
     * The anonymous TypeToken subclass keeps HhFamliyUserChildBean as the type argument at
     * runtime, which Gson needs in order to build d with that class rather than a generic
     * structure.
     */
    fun queryHhFamilyInvite(code: Int, callback: (ResultBean<HhFamliyUserChildBean>) -> Unit, onError: ((msg: String, code: Int) -> Unit)?) =
        requestResult("get", "/h5/V10/hhFamily/queryInvite", mapOf("code" to code),
            object : TypeToken<ResultBean<HhFamliyUserChildBean>>() {}, callback, onError)

    /**
     * OperationResultType describes ResultBean<Any>, so d comes back with no specific class and
     * the envelope is handed to callback as it is.
     */
    fun joinHhFamily(code: Int, callback: (Any) -> Unit, onError: ((msg: String, code: Int) -> Unit)?) =
        requestResult("get", "/h5/V10/hhFamily/join", mapOf("code" to code), OperationResultType(), callback, onError)

    /** The video doctor's sign-in for this user: its product id and the user's token there. */
    @JvmStatic
    fun fetchHeHuanSign(callback: (ResultBean<HeHuanSignResult>) -> Unit, onError: ((msg: String, code: Int) -> Unit)?) =
        requestResult("get", "/h5/V10/hhFamily/sign", emptyMap(),
            object : TypeToken<ResultBean<HeHuanSignResult>>() {}, callback, onError)

    /** The medical records the video doctor keeps under key. */
    @JvmStatic
    fun fetchMedicRecords(key: String, callback: (ResultBean<MedicRecordsResult>) -> Unit, onError: ((msg: String, code: Int) -> Unit)?) =
        requestResult("get", "/h5/V10/hhFamily/medicRecords", mapOf("key" to key),
            object : TypeToken<ResultBean<MedicRecordsResult>>() {}, callback, onError)

    /** Whether the user's real name is verified for the video doctor. */
    @JvmStatic
    fun fetchRealStatus(callback: (ResultBean<RealStatusResult>) -> Unit, onError: ((msg: String, code: Int) -> Unit)?) =
        requestResult("get", "/h5/V10/hhFamily/realStatus", emptyMap(),
            object : TypeToken<ResultBean<RealStatusResult>>() {}, callback, onError)

    /**
     * name and idCard are sent as parameters of a get request. The envelope reaches callback only
     * when c is 0.
     */
    @JvmStatic
    fun saveRealName(name: String, idCard: String, callback: (ResultBean<Any>) -> Unit, onError: ((msg: String, code: Int) -> Unit)?) =
        requestResult("get", "/h5/V10/hhFamily/realName", mapOf("name" to name, "idCard" to idCard),
            OperationResultType(), callback, onError)

    /**
     * Looks up binding state by the watch's mac. As with every requestResult call, a non-zero c
     * goes to onError and does not reach callback.
     */
    fun queryWatchBindInfo(mac: String, callback: (ResultBean<BindWatchResult>) -> Unit, onError: ((msg: String, code: Int) -> Unit)?) =
        requestResult("get", "/h5/V10/watch/bindInfo", mapOf("mac" to mac),
            object : TypeToken<ResultBean<BindWatchResult>>() {}, callback, onError)

    /**
     * Links uid with deviceUserId and returns the bare envelope.
     */
    fun bindWatch(uid: String, deviceUserId: String, callback: (ResultBean<Any>) -> Unit, onError: ((msg: String, code: Int) -> Unit)?) =
        requestResult("get", "/h5/V10/watch/bind", mapOf("uid" to uid, "deviceUserId" to deviceUserId),
            OperationResultType(), callback, onError)

    /**
     * The returned WatchIndexResult is reached through the envelope's d.
     */
    fun getWatchIndex(deviceUserId: String, callback: (ResultBean<WatchIndexResult>) -> Unit, onError: ((msg: String, code: Int) -> Unit)?) =
        requestResult("get", "/h5/V10/watch/index", mapOf("deviceUserId" to deviceUserId),
            object : TypeToken<ResultBean<WatchIndexResult>>() {}, callback, onError)

    /**
     * The only requestResult call that posts: the connector list is sent under key "list" through
     * HttpUtil.postJsonBody.
     */
    fun uploadWatchData(connectors: List<WatchManager.Connector>, callback: (ResultBean<Any>) -> Unit, onError: ((msg: String, code: Int) -> Unit)?) =
        requestResult("post", "/h5/V10/watch/uploadData", mapOf("list" to connectors), OperationResultType(), callback, onError)

    /**
     * Unwraps two levels: callback receives d.userInfo, and a missing d or a missing userInfo both
     * become the empty-result error.
     */
    fun queryUserByCode(
        userCode: String,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "get",
            "$baseUrl/user/userInfo/getUserByUserCode",
            commonHeaders(), mapOf("userCode" to userCode), {
                val returnObj = JsonUtil.fromJson<ResultBean<DataUserInfo>>(
                    it as String,
                    UserInfoType().type
                )
                val userInfo: UserInfo? = returnObj.d?.userInfo
                if (userInfo != null) {
                    callback?.invoke(userInfo)
                } else {
                    reportEmptyResult(onError)
                }
            }, onError
        )
    }

    /**
     * 相机添加v10设备成功
     */
    fun addContacts(
        params: CameraAddContactsParam,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        // The parsed envelope is discarded. Once c is 0, callback receives a fixed confirmation
        // text instead of server data.
        sendRequest(
            "get", "$baseUrl/h5/V10/camera/addContacts",
            commonHeaders(),
            params.toFieldMap(),
            { result ->
                JsonUtil.fromJson<ResultBean<Any>>(
                    result as String,
                    EmptyResultType().type
                )
                callback?.invoke("相机添加v10设备成功")
            }, onError
        )
    }

    /**
     * callback receives the list inside d; if d or its list is null, an empty result is reported
     * instead.
     */
    fun getVideoRecommend(
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "get",
            "$baseUrl/h5/V10/videoRecommend",
            commonHeaders(), null, {
                val returnObj = JsonUtil.fromJson<ResultBean<ResultListBean<Any>>>(
                    it as String,
                    VideoRecommendListType().type
                )
                val videoList = returnObj.d?.list
                if (videoList != null) {
                    callback?.invoke(videoList)
                } else {
                    reportEmptyResult(onError)
                }
            }, onError
        )
    }

    /**
     * callback receives d.list as it stands once d is present; only a missing d reports an empty
     * result.
     */
    fun getMusicRecommend(
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "get",
            "$baseUrl/h5/V10/musicRecommend",
            commonHeaders(), null, {
                val returnObj = JsonUtil.fromJson<ResultBean<ResultListBean<Any>>>(
                    it as String,
                    MusicRecommendListType().type
                )
                val musicList = returnObj.d
                if (musicList != null) {
                    callback?.invoke(musicList.list)
                } else {
                    reportEmptyResult(onError)
                }
            }, onError
        )
    }

    /**
     * Goes to musicUrl with no headers. RequestCallback recognises this URL prefix and passes the
     * body through without the ResultBean check. Only a non-null contentList is delivered;
     * otherwise neither callback nor onError runs.
     */
    fun searchMusic(
        keyword: String,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "get",
            "$musicUrl/music/search",
            null,
            MusicSearchParam(keyword).toFieldMap(),
            {
                val returnObj = JsonUtil.fromJson<MusicSearchBean<MusicBean>>(
                    it as String,
                    MusicSearchType().type
                )
                if (callback != null) {
                    val contentList = returnObj.contentList
                    if (contentList != null) {
                        callback(contentList)
                    }
                }
            }, onError
        )
    }

    /**
     * callback receives d.list once d is present, and a missing d reports an empty result.
     */
    fun searchVideo(
        keyword: String,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "get",
            "$baseUrl/h5/V10/searchVideo",
            commonHeaders(), mapOf("keyword" to keyword), {
                val returnObj = JsonUtil.fromJson<ResultBean<ResultListBean<Any>>>(
                    it as String,
                    VideoListType().type
                )
                val videoList = returnObj.d
                if (videoList != null) {
                    callback?.invoke(videoList.list)
                } else {
                    reportEmptyResult(onError)
                }
            }, onError
        )
    }

    /**
     * Posts the non-null fields of publishContentParam and forwards the raw body.
     */
    fun publishContent(
        publishContentParam: PublishContentParam,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "post",
            "$baseUrl/h5/V10/publishContent",
            commonHeaders(),
            publishContentParam.toFieldMap(),
            { result -> callback?.invoke(result) },
            onError
        )
    }

    /**
     * callback receives the list in d. With d null, neither callback nor onError is called.
     */
    fun getSystemNotifyList(
        deviceUid: Int,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "get",
            "$baseUrl/h5/V10/systemNotifyList",
            commonHeaders(), mapOf("deviceUid" to deviceUid), {
                val returnObj = JsonUtil.fromJson<ResultBean<List<Any>>>(
                    it as String,
                    SystemNotifyListType().type
                )
                val notifyList = returnObj.d
                if (notifyList != null) {
                    callback?.invoke(notifyList)
                }
            }, onError
        )
    }

    /**
     * Both values go out as query parameters, and the raw body is forwarded once c is 0.
     */
    fun deleteContacts(
        deviceUid: Int,
        mobile: String,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "get",
            "$baseUrl/h5/V10/camera/deleteContacts",
            commonHeaders(),
            mapOf("deviceUid" to deviceUid, "mobile" to mobile),
            { result -> callback?.invoke(result) },
            onError
        )
    }

    /**
     * callback receives the DeviceInfo in d. logResponse is an extension on Any?, so it can run
     * before the null check.
     */
    fun getInfoCard(
        friendId: Int,
        callback: ((Any) -> Unit)?,
        onError: ((msg: String, code: Int) -> Unit)?
    ) {
        sendRequest(
            "get",
            "$baseUrl/h5/V10/getInfoCard",
            commonHeaders(), mapOf("friendId" to friendId), {
                val returnObj = JsonUtil.fromJson<ResultBean<DeviceInfo>>(
                    it as String,
                    DeviceInfoType().type
                )
                returnObj.logResponse()
                if (returnObj != null) {
                    val deviceInfo = returnObj.d
                    if (deviceInfo != null && callback != null) {
                        callback(deviceInfo)
                    }
                }
            }, onError
        )
    }

    /**
     * Needs a saved mobile; without one, callback.onError gets code 100003 and no request is made.
     * The call bypasses sendRequest, so there is no network precheck, retry or c check. Any parsed
     * envelope counts as success, and a null d is treated as an empty list. The list is cached
     * through cacheDevices before callback.onSuccess receives it.
     */
    @JvmStatic
    fun getBindDeviceList(callback: ResponseCallback) {
        val mobile = LoginManager.getMobile()
        if (mobile.isNullOrEmpty()) {
            callback.onError("", 100003)
            return
        }
        HttpUtil.get(
            "$baseUrl/h5/V10/bindDeviceList",
            commonHeaders(),
            mapOf("mobile" to mobile),
            object : ResponseCallback() {
                override fun onSuccess(response: Any?) {
                    val returnObj = JsonUtil.fromJson<ResultBean<List<DeviceInfo>>>(
                        response as String?,
                        DeviceListType().type
                    )

                    returnObj.logResponse()

                    if (returnObj != null) {
                        val devices = returnObj.d ?: emptyList()
                        cacheDevices(devices)
                        Logger.debugLog("${JsonUtil.toJson(devices)}")
                        callback.onSuccess(devices)
                    } else {
                        // A body that does not parse reaches callback as code 100006, carrying the
                        // raw text.
                        onError("$response", 100006)
                    }
                }

                override fun onError(errorMsg: String?, code: Int) {
                    callback.onError(errorMsg, code)
                }
            }
        )
    }

    /**
     * Replaces LoginManager.deviceInfoMap with the new list, keyed 0, 1, 2 in list order and
     * keeping only the first device for each deviceId. For example, devices A (id x), B (id y), C
     * (id x) give key 0 to A and key 1 to B.
     */
    private fun cacheDevices(list: List<DeviceInfo>) {
        LoginManager.deviceInfoMap.clear()
        val deviceIds = LinkedHashSet<String?>()
        for (deviceInfo in list) {
            // 按 deviceId 去重
            if (!deviceIds.contains(deviceInfo.deviceId)) {
                val devices = LoginManager.deviceInfoMap
                // Using the current size as the key keeps keys consecutive and ascending, which is
                // the order SparseArray.append is built for.
                devices.append(devices.size(), deviceInfo)
                deviceIds.add(deviceInfo.deviceId)
            }
        }
        // a new list is ready: the device tab takes it when it shows next
        LoginManager.imReady = true
        // Writes one JSON line per cached device, only when HttpUtil.debugEnabled.
        if (HttpUtil.debugEnabled) {
            val builder = StringBuilder()
            val devices: SparseArray<DeviceInfo> = LoginManager.deviceInfoMap
            for (index in 0 until devices.size()) {
                builder.append(JsonUtil.toJson(devices.valueAt(index)))
            }
            Logger.debugLog("devices: ${LoginManager.deviceInfoMap.size()} $builder")
        }
    }

    /**
     * 获取文件上传地址
     */
    fun requestUploadUrl(
        cloudFileUploadURLParam: CloudFileUploadURLParam,
        deviceInfo: DeviceInfo,
        callback: PhotoBatchCallback
    ) {
        // Validates the queued file before any network call: a missing item, an empty path or an
        // absent file each report 100003 to callback and stop.
        val uploadItem: CloudUploadItem? = cloudFileUploadURLParam.cloudUploadItem
        if (uploadItem == null) {
            callback.onError("上传项不存在 $uploadItem", 100003)
            return
        }
        val filePath = uploadItem.filePath
        if (filePath.isNullOrEmpty()) {
            callback.onError("上传失败：文件地址为空", 100003)
            return
        }
        val file = File(filePath)
        if (!file.exists()) {
            callback.onError("上传失败：文件$filePath", 100003)
            return
        }
        // For a file that exists, its size, name, last-modified time formatted with
        // TimeFormatter.DEFAULT_FORMAT, and the item's caseFlag fill the request, which asks for
        // an upload address for exactly one content entry.
        cloudFileUploadURLParam.totalSize = file.length()
        val name = file.name
        val length = file.length()
        val createTime = TimeFormatter.formatDate(Date(file.lastModified()), TimeFormatter.DEFAULT_FORMAT)
        val caseFlag = uploadItem.caseFlag
        cloudFileUploadURLParam.uploadContentList = listOf(UploadContent(name, length, createTime, caseFlag))

        // Sent to cloudUrl with this device's cloud headers. The wrapper forwards every callback
        // method to callback, which in the upload queue is an UploadQueueCallback.
        HttpUtil.postString(
            "$cloudUrl/getFileUploadURL",
            deviceInfo.buildCloudHeaders(),
            JsonUtil.toJson(cloudFileUploadURLParam),
            object : PhotoBatchCallback() {
                override fun onError(errorMsg: String?, code: Int) {
                    callback.onError(errorMsg, code)
                }

                override fun onComplete() {
                    callback.onComplete()
                }

                override fun setProgress(totalCount: Int, pageIndex: Int) {
                    callback.setProgress(totalCount, pageIndex)
                }

                override fun onProgress(total: Long, current: Long, fileKey: String, filePath: String) {
                    callback.onProgress(total, current, fileKey, filePath)
                }

                override fun onSuccess(response: Any?) {
                    val returnObj = JsonUtil.fromJson<CloudResultBean<DataUploadResult<UploadResult>>>(
                        response as String?,
                        UploadResultType().type
                    )

                    returnObj.logResponse()

                    if (uploadItem.filePath.isNullOrEmpty()) {
                        onError("${uploadItem.filePath}", 100003)
                        return
                    }

                    if (returnObj == null) {
                        onError("$response", 100006)
                        return
                    }

                    // Code 20011 stops this file: onComplete and an empty thumbnail go to
                    // callback, and no next file is started from here.
                    if (returnObj.code == 20011) { // 忽略非重点的错误
                        onComplete()
                        callback.onThumbnailReady("", deviceInfo)
                        return
                    }

                    val data = returnObj.data
                    if (data != null) {
                        // The upload address returned by getFileUploadURL goes on to
                        // requestUploadFile together with the same param and callback.
                        requestUploadFile(deviceInfo, cloudFileUploadURLParam, data.uploadResult, callback)
                    } else {
                        onError(returnObj.message.toString(), 100006)
                    }
                }
            }
        )
    }

    /**
     * 上传文件到云相册
     */
    fun requestUploadFile(
        deviceInfo: DeviceInfo,
        cloudFileUploadURLParam: CloudFileUploadURLParam,
        uploadResult: UploadResult,
        callback: PhotoBatchCallback
    ) {
        // Sends the file to uploadResult.redirectionUrl, the address from getFileUploadURL.
        // Success is recognised only by the exact XML fragment with resultCode 0 in the response
        // body; anything else becomes a 100006 error, and a missing body becomes 100004.
        val uploadItem = cloudFileUploadURLParam.cloudUploadItem
        if (uploadItem != null) {
            Logger.debug("requestUploadFile 上传... $uploadItem")
            val file = File(uploadItem.filePath)
            HttpUtil.uploadToUrl(
                uploadResult.redirectionUrl,
                file.name,
                uploadItem.filePath,
                object : PhotoBatchCallback() {
                    // The retry count lives on the upload item, so it persists across these
                    // recursive calls. Each failure while it is not 3 increments it and uploads
                    // again to the same address, and the failure reaches callback only when it
                    // equals 3.
                    override fun onError(errorMsg: String?, code: Int) {
                        Logger.debug(errorMsg)
                        // 最多重试 3 次
                        if (uploadItem.retry == 3) {
                            callback.onError(errorMsg, code)
                        } else {
                            uploadItem.retry = uploadItem.retry + 1
                            requestUploadFile(deviceInfo, cloudFileUploadURLParam, uploadResult, callback)
                        }
                    }

                    // Handles the raw OkHttp response here, reading the body once as a string and
                    // feeding it into onSuccess below.
                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body
                        if (body == null) {
                            onError("", 100004)
                            return
                        }
                        onSuccess(body.string())
                    }

                    override fun onComplete() {
                        callback.onComplete()
                    }

                    override fun setProgress(totalCount: Int, pageIndex: Int) {
                        callback.setProgress(totalCount, pageIndex)
                    }

                    override fun onProgress(total: Long, current: Long, fileKey: String, filePath: String) {
                        callback.onProgress(total, current, fileKey, filePath)
                    }

                    override fun onSuccess(response: Any?) {
                        if (response != null) {
                            if (response is String &&
                                response.contains("<result><resultCode>0</resultCode></result>")
                            ) {
                                Logger.debug("requestUploadFile 上传成功 $response")
                                val suffixList = "".split("|")
                                val suffix = uploadItem.filePath.substring(uploadItem.filePath.lastIndexOf(".") + 1)
                                // media is 2 when the file extension after the last dot is in
                                // suffixList, otherwise 1; it is stored with the Photo in
                                // requestDownloadUrl.
                                val media = if (suffixList.contains(suffix)) 2 else 1
                                // Only the first new content id is used, matching the single
                                // UploadContent sent by requestUploadUrl.
                                val contentID = uploadResult.newContentIDList[0].contentID
                                val cloudPath = cloudFileUploadURLParam.param.cloudPath
                                requestDownloadUrl(
                                    deviceInfo,
                                    contentID,
                                    cloudPath!!,
                                    media,
                                    cloudFileUploadURLParam.param.cloudID,
                                    callback
                                )
                            } else {
                                onError("$response", 100006)
                            }
                        } else {
                            onError("", 100004)
                        }
                    }
                }
            )
        }
    }

    /**
     * 批量传文件
     */
    fun uploadFiles(commonParam: CloudCommonParam, callbackList: List<PhotoBatchCallback>) {
        // Returns at once, with no callback, when the user is not logged in.
        if (!LoginManager.loginSuccess) {
            Logger.error("未登录用户不上传文件")
            return
        }
        val devices = LoginManager.deviceInfoMap
        if (devices != null) {
            Logger.debug("${devices.size()}")
            var callbackIndex = 0
            // callbackList is consumed in order, and only by devices that have files. With devices
            // d0 (no files), d1 and d2, d1 uses callbackList[0] and d2 uses callbackList[1]. Files
            // belong to a device when their sn equals its deviceId.
            for (index in 0 until devices.size()) {
                val deviceInfo = devices.valueAt(index)
                val files = commonParam.listFile.filter { it.sn == deviceInfo.deviceId }
                if (files.isNotEmpty()) {
                    Logger.debug("$deviceInfo")
                    deviceInfo.logResponse()
                    // The batch total is set to this device's file count before any upload starts,
                    // so PhotoBatchCallback can tell when all results are in.
                    callbackList[callbackIndex].setProgress(files.size, 1)
                    // A device whose album params were cached by an earlier queryContentList skips
                    // the three lookup requests and starts uploading at once; the cached param's
                    // listFile is replaced with this batch.
                    if (contentListParams[deviceInfo.deviceId] != null) {
                        val cloudContentListParam = contentListParams[deviceInfo.deviceId]!!
                        cloudContentListParam.listFile = files
                        uploadPendingFiles(
                            cloudContentListParam,
                            deviceInfo,
                            files,
                            callbackList[callbackIndex]
                        )
                    } else {
                        // Without cached params the full lookup runs first: family cloud, then
                        // album, then content list.
                        queryFamilyCloud(CloudCommonParam(files), deviceInfo, callbackList[callbackIndex])
                    }
                    callbackIndex++
                }
            }
        } else {
            Logger.error("")
        }
    }

    // deviceId, ContentList Params
    private var contentListParams: HashMap<String, CloudContentListParam> = hashMapOf()

    /**
     * Returns the live map itself, not a copy; queryContentList writes into it through this
     * accessor.
     */
    fun contentListParams(): HashMap<String, CloudContentListParam> {
        return contentListParams
    }

    /**
     * 查询家庭云标识
     */
    private fun queryFamilyCloud(
        commonParam: CloudCommonParam,
        deviceInfo: DeviceInfo,
        callback: PhotoBatchCallback
    ) {
        // reset zeroes the counters, the photos and totalCount; uploadPendingFiles sets the total
        // again before the first file goes out.
        callback.reset()
        HttpUtil.postString(
            "$cloudUrl/queryFamilyCloud",
            deviceInfo.buildCloudHeaders(),
            JsonUtil.toJson(CommonAccountInfo(AccountInfo("1"))),
            FamilyCloudCallback(callback, deviceInfo, commonParam)
        )
    }

    /**
     * 查询相册列表
     */
    fun queryCloudPhoto(
        cloudPhotoParam: CloudPhotoParam,
        deviceInfo: DeviceInfo,
        callback: PhotoBatchCallback
    ) {
        // Second lookup step: it finds the albums in the given cloud and continues with
        // queryContentList for the first album's photoID. No albums gives 100008, missing data
        // gives the server message with 100009, and a body that does not parse gives 100006.
        HttpUtil.postJsonBody(
            "$cloudUrl/queryCloudPhoto",
            deviceInfo.buildCloudHeaders(),
            mapOf(
                "cloudID" to cloudPhotoParam.cloudID
            ),
            object : PhotoBatchCallback() {
                override fun onError(msg: String?, code: Int) {
                    callback.onError(msg, code)
                }

                override fun onComplete() {
                    callback.onComplete()
                }

                override fun setProgress(totalCount: Int, pageIndex: Int) {
                    callback.setProgress(totalCount, pageIndex)
                }

                override fun onProgress(total: Long, current: Long, fileKey: String, filePath: String) {
                    callback.onProgress(total, current, fileKey, filePath)
                }

                override fun onSuccess(response: Any?) {
                    val returnObj = JsonUtil.fromJson<CloudResultBean<DataCloudPhotoList>>(
                        response as String?,
                        CloudPhotoListType().type
                    )

                    returnObj.logResponse()

                    // A null parse reports the error and then skips the block below, so only one
                    // report is made.
                    if (returnObj == null) {
                        onError(response.toString(), 100006)
                    }
                    if (returnObj != null) {
                        if (returnObj.code == 20011) {
                            callback.onComplete() // 忽略非重点的错误
                            callback.onThumbnailReady("", deviceInfo)
                            return
                        }

                        val data = returnObj.data

                        if (data == null) {
                            onError(returnObj.message.toString(), 100009)
                        }

                        data?.let {
                            if (it.totalCount > 0) {
                                val cloudPhoto: CloudPhoto = it.cloudPhotoList[0]
                                val cloudListParam =
                                    CloudContentListParam(cloudPhotoParam, cloudPhoto.photoID)
                                queryContentList(cloudListParam, deviceInfo, callback)
                            } else {
                                onError("", 100008)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * 查询相册文件列表
     */
    fun queryContentList(
        cloudContentListParam: CloudContentListParam,
        deviceInfo: DeviceInfo,
        callback: PhotoBatchCallback
    ) {
        // Final lookup step, which asks for the album's content list and path before uploading
        // starts.
        HttpUtil.postString(
            "$cloudUrl/queryContentList",
            deviceInfo.buildCloudHeaders(),
            JsonUtil.toJson(cloudContentListParam),
            object : PhotoBatchCallback() {
                override fun onError(msg: String?, code: Int) {
                    callback.onError(msg, code)
                }

                override fun onComplete() {
                    callback.onComplete()
                }

                override fun setProgress(totalCount: Int, pageIndex: Int) {
                    callback.setProgress(totalCount, pageIndex)
                }

                override fun onProgress(total: Long, current: Long, fileKey: String, filePath: String) {
                    callback.onProgress(total, current, fileKey, filePath)
                }

                override fun onSuccess(response: Any?) {
                    val returnObj = JsonUtil.fromJson<CloudResultBean<DataContentList>>(
                        response as String?,
                        CloudContentListType().type
                    )

                    returnObj.logResponse()

                    if (returnObj == null) {
                        onError("" + response.toString(), 100006)
                        return
                    }

                    if (returnObj.code == 20011) { // 忽略非重点的错误
                        onComplete()
                        callback.onThumbnailReady("", deviceInfo)
                        return
                    }

                    val data = returnObj.data

                    if (data != null) {
                        // The album path is stored on the shared param, and that param is cached
                        // under the deviceId, so the next uploadFiles call for this device goes
                        // straight to uploadPendingFiles.
                        cloudContentListParam.cloudPath = data.path

                        contentListParams()[deviceInfo.deviceId] = cloudContentListParam

                        uploadPendingFiles(cloudContentListParam, deviceInfo, cloudContentListParam.listFile, callback)
                    } else {
                        onError(returnObj.message.toString(), 100009)
                    }
                }
            }
        )
    }

    /**
     * Drives the per-device queue: list holds the files not yet sent, and each call uploads
     * list[0] wrapped in an UploadQueueCallback that calls back here with the rest. When list is
     * null or empty the batch is over. If no file finished, an empty thumbnail is reported;
     * otherwise a cover is chosen, preferring a local .jpg beside a single uploaded file, or else
     * the entries queryContentInfo returns.
     */
    private fun uploadPendingFiles(
        cloudContentListParam: CloudContentListParam,
        deviceInfo: DeviceInfo,
        list: List<CloudUploadItem>?,
        callback: PhotoBatchCallback
    ) {
        Logger.debugLog(" 695 cloudContentListParam.listFile=${cloudContentListParam.listFile}")
        if (!list.isNullOrEmpty()) { // 仅处理未上传文件
            val cloudFileParam = CloudFileUploadURLParam(cloudContentListParam)
            cloudFileParam.cloudID = cloudContentListParam.cloudID
            cloudFileParam.catalogID = cloudContentListParam.catalogID
            cloudFileParam.cloudUploadItem = list[0]
            cloudFileParam.path = cloudContentListParam.cloudPath

            val size = cloudContentListParam.listFile?.size ?: 0
            // Progress is the total file count and the 1-based position of the current file: with
            // 3 files and 2 still in list, setProgress(3, 2).
            callback.setProgress(size, size - list.size + 1) // 文件总数、当前序号

            requestUploadUrl(
                cloudFileParam,
                deviceInfo,
                UploadQueueCallback(callback, list, cloudContentListParam, deviceInfo)
            )
        } else {
            if (callback.finishedCount() == 0) {
                callback.onThumbnailReady("", deviceInfo)
            } else {
                // len is how many album entries queryContentInfo asks for: the batch's file count,
                // 9 when listFile is null, and 1 when listFile is empty.
                var len = 9
                if (cloudContentListParam.listFile?.size != null) {
                    len = (cloudContentListParam.listFile?.size ?: len)
                }
                if (len == 0) {
                    Logger.debugLog(" 700 cloudContentListParam.listFile=${cloudContentListParam.listFile}")
                    len = 1
                }
                // FileUploadCallback then reports the returned URL as the cover and deletes the
                // local .jpg; without that file, the album query below is used.
                if (
                    cloudContentListParam.listFile?.size == 1 &&
                    cloudContentListParam.listFile!![0].filePath.endsWith("", true)
                ) {
                    // 单个文件时优先上传同名 .jpg 封面
                    val thumbnailPath = cloudContentListParam.listFile!![0].filePath + ".jpg"
                    if (File(thumbnailPath).exists()) {
                        val filePath = cloudContentListParam.listFile!![0].filePath + ".jpg"
                        HttpUtil.uploadFile(
                            "$baseUrl/h5/V10/uploadFile",
                            commonHeaders(),
                            null,
                            "file",
                            filePath,
                            FileUploadCallback(callback, deviceInfo, filePath)
                        )
                        return
                    }
                }
                // CoverUrlCallback picks the first entry with a thumbnail URL from the result.
                queryContentInfo(deviceInfo, cloudContentListParam.catalogID, len, CoverUrlCallback(callback, deviceInfo))
            }
        }
    }

    /**
     * 查询相册文件信息
     */
    fun queryContentInfo(
        deviceInfo: DeviceInfo,
        catalogID: String,
        len: Int,
        callback: ResponseCallback
    ) {
        // Requests entries 1 to len of catalogID in one page. The given callback parses the
        // result, as CoverUrlCallback does.
        Logger.debugLog("requestQueryContentInfo limit=$len")
        val requestJson = JSONObject().apply {
            put("isSumnum", "1")
            put("contentSuffix", "")
            put("catalogID", catalogID)
            put("commonAccountInfo", JSONObject().put("accountType", "1"))
            put("contentSortType", 0)// 排序类型
            put("sortDirection", 1)// 排序方向
            put("contentType", 0)
            put("endNumber", len)
            put("startNumber", 1)
        }

        HttpUtil.postString(
            "$cloudUrl/queryContentInfo",
            deviceInfo.buildCloudHeaders(),
            requestJson.toString(),
            callback
        )
    }

    /**
     * 获取文件下载地址
     */
    fun requestDownloadUrl(
        deviceInfo: DeviceInfo,
        contentID: String?,
        path: String,
        media: Int,
        cloudID: String?,
        callback: PhotoBatchCallback
    ) {
        // Last step for one file: asks for a download address of the content that was just
        // uploaded.
        val requestJson = JSONObject().apply {
            put("contentID", contentID)
            put("commonAccountInfo", JSONObject().put("accountType", "1"))
            put("path", path)
            put("cloudID", cloudID)
            put("cloudType", 1)
            put("catalogType", 1)
        }

        HttpUtil.postString(
            "$cloudUrl/getFileDownLoadURL",
            deviceInfo.buildCloudHeaders(),
            requestJson.toString(),
            object : ResponseCallback() {
                override fun onSuccess(response: Any?) {
                    val returnObj =
                        JsonUtil.fromJson<CloudResultBean<DataFileDownloadURL>>(
                            response as String?,
                            FileUrlType().type
                        )

                    returnObj.logResponse()

                    if (returnObj == null) {
                        onError("" + response.toString(), 100006)
                        return
                    }

                    if (returnObj.code == 20011) {
                        callback.onComplete() // 忽略非重点的错误
                        callback.onThumbnailReady("", deviceInfo)
                        return
                    }

                    val resp = returnObj.data
                    if (resp != null) {
                        // The photo is added before onSuccess runs, so when onSuccess completes
                        // the batch, its photos already include this file.
                        callback.onMessage("上传成功 Media下载地址：${resp.downloadURL}")
                        callback.addPhoto(
                            Photo(resp.downloadURL, media)
                        )
                        callback.onSuccess(resp.downloadURL)
                    } else {
                        onError(returnObj.message, 100009)
                    }
                }

                override fun onError(errorMsg: String?, code: Int) {
                    callback.onError(errorMsg, code)
                }
            }
        )
    }

    /**
     * Defined on Any? so it can be called on a null parse result. It logs the value and its JSON
     * only when HttpUtil.debugEnabled.
     */
    private fun Any?.logResponse() {
        if (HttpUtil.debugEnabled) {
            Logger.debugLog("$this ${JsonUtil.toJson(this)}")
        }
    }

    /**
     * Headers for the cloud album calls; the only per-device value is deviceid, taken from the
     * receiver.
     */
    private fun DeviceInfo.buildCloudHeaders(): Map<String, Any?> {
        return mapOf(
            "appid" to "",
            "secretkey" to "",
            "deviceid" to this.deviceId,
            "channelid" to "10003",
            "host" to "",
            "x-forwarded-for" to "",
            "WL-Proxy-Client-IP" to ""
        )
    }

    /**
     * Built on each call from DeviceIdUtil and LoginManager's current token, and an empty string
     * is sent when there is no token.
     */
    fun commonHeaders(): Map<String, String> = mapOf(
        "deviceId" to DeviceIdUtil.getDeviceId(),
        "token" to (LoginManager.getToken() ?: "")
    )

}
