package com.obdarex.homecamera.api

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.obdarex.common.net.JsonUtil
import com.obdarex.common.net.ResponseCallback
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.bean.CloudCommonParam
import com.obdarex.homecamera.bean.CloudContentListParam
import com.obdarex.homecamera.bean.CloudPhotoParam
import com.obdarex.homecamera.bean.CloudResultBean
import com.obdarex.homecamera.bean.CloudUploadItem
import com.obdarex.homecamera.bean.DataAutoLogin
import com.obdarex.homecamera.bean.DataCloudPhotoList
import com.obdarex.homecamera.bean.DataContentList
import com.obdarex.homecamera.bean.DataFamilyCloudList
import com.obdarex.homecamera.bean.DataFileDownloadURL
import com.obdarex.homecamera.bean.DataGetDiskResult
import com.obdarex.homecamera.bean.DataUploadResult
import com.obdarex.homecamera.bean.DataUserInfo
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.bean.FeedListResult
import com.obdarex.homecamera.bean.ImSign
import com.obdarex.homecamera.bean.InviteMsgBean
import com.obdarex.homecamera.bean.MusicBean
import com.obdarex.homecamera.bean.MusicRecommend
import com.obdarex.homecamera.bean.MusicSearchBean
import com.obdarex.homecamera.bean.Photo
import com.obdarex.homecamera.bean.ResultBean
import com.obdarex.homecamera.bean.ResultListBean
import com.obdarex.homecamera.bean.ShareMsgBean
import com.obdarex.homecamera.bean.SystemNotifyBean
import com.obdarex.homecamera.bean.UploadResult
import com.obdarex.homecamera.bean.VideoBean
import com.obdarex.homecamera.bean.VideoRecommend
import java.io.File

/**
 * 摄像头应用相关的API
 */
class CameraApi {
    /**
     * Single shared instance; the nested callbacks call isRetryable, sendRequest, queryCloudPhoto
     * and uploadPendingFiles through it.
     */
    companion object {
        @JvmField
        val instance = CameraApi()
    }

    // 绑定设备列表
    class DeviceListType : TypeToken<ResultBean<List<DeviceInfo>>>()
    // 自动登录
    class AutoLoginType : TypeToken<ResultBean<DataAutoLogin>>()

    /**
     * Each TypeToken subclass keeps its full generic type at runtime, so JsonUtil can parse the
     * nested ResultBean or CloudResultBean payload; a plain class literal would lose the type
     * arguments.
     */
    class ActionResultType : TypeToken<ResultBean<Any>>()

    class InviteMsgType : TypeToken<ResultBean<InviteMsgBean>>()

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

    class MusicSearchType: TypeToken<MusicSearchBean<MusicBean>>()

    class VideoRecommendListType: TypeToken<ResultBean<ResultListBean<VideoRecommend>>>()

    class VideoListType: TypeToken<ResultBean<ResultListBean<VideoBean>>>()

    class FeedListType: TypeToken<ResultBean<FeedListResult>>()

    /**
     * 重试
     * @param tryTimes 重试的次数
     * @param code 错误码
     */
    private fun isRetryable(tryTimes: Int, code: Int): Boolean {
        // A zero or negative budget means no retry, whatever the code; otherwise only these four
        // token, auth and rebind codes are retried.
        if (tryTimes <= 0) {
            return false
        }
        return code == CameraConstant.ErrorCode.ERROR_TOKEN_NOT_FOUND && tryTimes > 0
                || code == CameraConstant.ErrorCode.ERROR_DEVICE_NEED_REBIND && tryTimes > 0
                || code == CameraConstant.ErrorCode.ERROR_UNAUTHORIZED && tryTimes > 0
                || code == CameraConstant.ErrorCode.ERROR_INVALID_TOKEN && tryTimes > 0
    }

    // 发送请求，失败时按剩余次数重试
    private fun sendRequest(
        baseUrl: String,
        url: String,
        headers: Map<String, Any?>?,
        params: Map<String, Any?>?,
        successCallback: ((Any) -> Unit)?,
        failureCallback: ((String?, Int) -> Unit)?,
        retryCount: Int
    ) {
        // Each attempt gets a new SearchCallback holding the remaining count, so retryCount 2
        // allows up to 3 requests in total.
        CameraRequest.sendRequest(
            baseUrl,
            url,
            headers,
            params,
            SearchCallback(url, successCallback, params, retryCount, baseUrl, headers, failureCallback)
        )
    }

    /**
     * Unwraps the ResultBean envelope: c == 0 is success, and any other c goes through onError, so
     * server-side errors share the retry path with transport errors.
     */
    class SearchCallback(
        private val url: String,
        private val successCallback: ((Any) -> Unit)?,
        private val params: Map<String, Any?>?,
        private val retryCount: Int,
        private val baseUrl: String,
        private val headers: Map<String, Any?>?,
        private val failureCallback: ((String?, Int) -> Unit)?
    ) : ResponseCallback() {
        class SearchResultType : TypeToken<ResultBean<Any>>()
        override fun onSuccess(valueCallback: Any?) {
            /**
             * Music search replies are not wrapped in ResultBean (MusicSearchType parses
             * MusicSearchBean directly), so they are passed on unchecked; a null body reaches
             * neither callback.
             */
            if (url.startsWith("http://203.0.113.1:9999/music/search")) {
                if (successCallback != null && valueCallback != null) {
                    successCallback.invoke(valueCallback)
                }
                return
            }
            /**
             * The body must be a String here; the cast throws otherwise.
             */
            val loginResult: ResultBean<*> = JsonUtil.fromJson<ResultBean<Any>>(
                valueCallback as String, SearchResultType().type )
            if (loginResult.c == 0) {
                // The caller gets the raw JSON string, not the parsed bean, and parses it again
                // with its own TypeToken.
                successCallback?.invoke(valueCallback)
            } else {
                if (Logger.isDebugEnabled) {
                    Logger.debug("obdarex api=$url -> error 56: $params $valueCallback ")
                }
                onError(loginResult.m, loginResult.c)
            }
        }
        override fun onError(error: String?, code: Int) {
            // A retry resends the same baseUrl, headers and params with one attempt fewer.
            if (instance.isRetryable(retryCount, code)) {
                instance.sendRequest(baseUrl, url, headers, params, successCallback, failureCallback, retryCount - 1)
            } else {
                if (Logger.isDebugEnabled) {
                    Logger.debug("obdarex api=$url -> code=$code error=$error $params")
                }
                failureCallback?.invoke(error, code)
            }
        }
    }

    private fun logResponse(loginResult: CloudResultBean<*>?) {
    }

    // 云服务返回列表的第一个值存入callback
    class CoverUrlCallback(
        private val batchCallback: PhotoBatchCallback,
        private val deviceInfo: DeviceInfo
    ) : ResponseCallback() {
        /**
         * Reports the first non-empty big thumbnail URL, or an empty string when there is none.
         */
        class DiskContentType : TypeToken<CloudResultBean<DataGetDiskResult>>()

        override fun onSuccess(responseBody: Any?) {
            val loginResult =
                JsonUtil.fromJson<CloudResultBean<DataGetDiskResult>>(responseBody as String?, DiskContentType().type)
            instance.logResponse(loginResult)
            if (loginResult == null) {
                return
            }
            /**
             * Code 20011 is handled as a finished, empty result: the batch completes and gets an
             * empty thumbnail instead of an error.
             */
            if (loginResult.code == 20011) {
                batchCallback.onComplete()
                batchCallback.onThumbnailReady("", deviceInfo)
            } else {
                // Missing data is reported to the batch as error 100006.
                val result = loginResult.data ?: run {
                    onError(
                        "获取缩略图地址错误 $responseBody",
                        100006
                    )
                    return
                }
                if (result.getDiskResult.nodeCount > 0) {
                    // Returns at the first entry with a URL, so each response gives at most one
                    // onThumbnailReady.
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

        override fun onError(error: String?, code: Int) {
            batchCallback.onError(error, code)
        }
    }

    /**
     * Finds the family cloud list, then asks for the file URL of the first cloud; that query gets
     * batchCallback directly, so its results do not pass through this wrapper.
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
            complete: Long,
            total: Long,
            fileKey: String,
            filePath: String
        ) {
            batchCallback.onProgress(complete, total, fileKey, filePath)
        }

        override fun onSuccess(responseBody: Any?) {
            val listResult = JsonUtil.fromJson<CloudResultBean<DataFamilyCloudList>>(
                responseBody as String?, FamilyCloudListType().type
            )
            instance.logResponse(listResult)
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
                // Only the first cloud's cloudID is used; a positive totalCount is taken to mean
                // familyCloudList has an entry.
                if (result.totalCount > 0) {
                    instance.queryCloudPhoto(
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

    class FileUploadCallback(
        private val batchCallback: PhotoBatchCallback,
        private val deviceInfo: DeviceInfo,
        private val filePath: String
    ) : ResponseCallback() {
        class UploadPathResultType : TypeToken<ResultBean<String?>>()
        /**
         * Takes the uploaded file's URL from d and reports an empty string when it is missing.
         */
        override fun onSuccess(responseBody: Any?) {
            val listResult = JsonUtil.fromJson<ResultBean<String>>(
                responseBody as String?, UploadPathResultType().type
            )
            val thumnailUrl = listResult?.d
            if (listResult == null || thumnailUrl == null) {
                batchCallback.onThumbnailReady("", deviceInfo)
            } else {
                batchCallback.onThumbnailReady(thumnailUrl, deviceInfo)
            }
            /**
             * The local file is deleted after any successful response, even when d is null; on
             * error it is kept.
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

    // 上传文件
    private fun uploadPendingFiles(
        param: CloudContentListParam,
        deviceInfo: DeviceInfo,
        cloudContentList: List<CloudUploadItem>?,
        callback: PhotoBatchCallback
    ) {
        // A null or empty list ends the upload chain.
        if (cloudContentList.isNullOrEmpty()) {
            return
        }
        // Only the head item is sent here; UploadQueueCallback moves on to the rest once this
        // upload reports back.
        var item = cloudContentList[0]
        // item.remoteURL is used as the path of the file to send.
        val file = File(item.remoteURL)
        if (file.exists()) {
            if (!TextUtils.isEmpty(item.localFilePath)) {
                CameraRequest.uploadFile(
                    "/am/file/upload",
                    param, file, item.localFilePath, item.remoteURL,
                    FileUploadCallback(callback, deviceInfo, item.remoteURL),
                    UploadQueueCallback(callback, cloudContentList, param, deviceInfo)
                )
            } else {
                // With no localFilePath the batch gets error 100006 and the remaining items are
                // not reached.
                callback.onError("", 100006)
            }
        } else {
            // A missing file is only logged, and the chain ends here.
            Logger.debug("要上传的云文件不存在: $item")
        }
    }

    /**
     * 获取云文件地址
     * @param param Request公共参数
     * @param deviceInfo 设备信息
     * @param callback 回调
     */
    fun queryCloudPhoto(param: CloudPhotoParam, deviceInfo: DeviceInfo, callback: PhotoBatchCallback?) {
        // Counters are cleared before the request, so completion counting starts fresh for each
        // query; callback must not be null, or the !! below throws.
        callback?.reset()
        CameraRequest.sendCloudDiskRequest(
            "/am/file/getfileurl",
            param,
            FileURLCallback(callback!!, deviceInfo),
            param.callTransID
        )
    }

    class FileURLCallback(
        private val batchCallback: PhotoBatchCallback,
        private val deviceInfo: DeviceInfo
    ) : ResponseCallback() {
        override fun onSuccess(responseBody: Any?) {
            val listResult = JsonUtil.fromJson<CloudResultBean<DataFileDownloadURL>>(
                responseBody as String?, FileUrlType().type
            )
            if (listResult == null) {
                // On a parse failure onComplete runs before onError.
                batchCallback.onComplete()
                batchCallback.onError("数据解析错误: " + responseBody, 100006)
                return
            }
            val urlData = listResult.data
            if (urlData != null) {
                batchCallback.onSuccess(urlData)
            }
        }

        override fun onError(error: String?, code: Int) {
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
        override fun onComplete() {
            Logger.logCallerLocation()
        }

        override fun setProgress(totalCount: Int, pageIndex: Int) {
            batchCallback.setProgress(totalCount, pageIndex)
        }

        override fun onSuccess(responseBody: Any?) {
            batchCallback.onSuccess(responseBody)
            checkFinished()
        }

        override fun onError(error: String?, code: Int) {
            batchCallback.onError(error, code)
            checkFinished()
        }

        override fun onProgress(complete: Long, total: Long, fileKey: String, filePath: String) {
            batchCallback.onProgress(complete, total, fileKey, filePath)
        }

        override fun addPhoto(photo: Photo) {
            batchCallback.addPhoto(photo)
        }

        private fun checkFinished() {
            // Drops the head item, so 3 items leave items 2 and 3 for the next call, and 1 item
            // leaves null, which ends the chain.
            val subList = if (uploads.size > 1) { uploads.subList(1, uploads.size) } else { null }
            instance.uploadPendingFiles(param, deviceInfo, subList, batchCallback)
        }
    }
}
