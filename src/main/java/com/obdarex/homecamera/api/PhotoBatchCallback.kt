/*
 * Base callback for one device's upload batch: it counts successful and failed results against
 * totalCount, collects Photo entries, and calls onComplete once their sum reaches the total.
 * setProgress sets the total and the current position before results arrive, and reset zeroes the
 * counters for a new batch. onThumbnailReady marks the batch finished when a cover URL is
 * reported. Subclasses that override onSuccess or onError without calling these versions bypass
 * the counting.
 */
package com.obdarex.homecamera.api

import com.obdarex.common.net.JsonUtil
import com.obdarex.common.net.ProgressListener
import com.obdarex.common.net.ResponseCallback
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.bean.Photo

/**
 * 请求图片时候的回调
 */
abstract class PhotoBatchCallback : ResponseCallback(), ProgressListener {
    var totalCount = 0
        private set
    var successCount = 0
        private set
    var failureCount = 0
        private set
    var finished = false
    var thumbnailSize = 0
    var pageIndex = 1
        private set
    var photos: ArrayList<Photo> = ArrayList()
        private set
    var pageSize = 100
    fun reset() {
        finished = false
        totalCount = 0
        successCount = 0
        failureCount = 0
        photos.clear()
    }

    open fun setProgress(totalCount: Int, pageIndex: Int) {
        this.totalCount = totalCount
        this.pageIndex = pageIndex
    }

    override fun onProgress(total: Long, current: Long, fileKey: String, filePath: String) {

    }

    override fun onSuccess(responseBody: Any?) {
        successCount++
        Logger.debug("接口成功返回：" + responseBody + " >> " + JsonUtil.toJson(responseBody))
        checkFinished()
    }

    override fun onError(error: String?, code: Int) {
        ++failureCount
        Logger.debug("请求失败：$error")
        checkFinished()
    }

    /**
     * Completion uses >=, so with totalCount 3, two successes and one failure call onComplete;
     * with totalCount 0, as right after reset, the first result already does.
     */
    private fun checkFinished() {
        Logger.debugLog("succ=$successCount  err=$failureCount")
        if (failureCount + successCount >= totalCount) {
            finished = true
            onComplete()
        }
    }

    fun finishedCount() = successCount + failureCount

    open fun onMessage(message: String) = Logger.debug(message)

    open fun addPhoto(photo: Photo) {
        photos.add(photo)
    }

    open fun onThumbnailReady(url: String, deviceInfo: DeviceInfo) {
        finished = true
        thumbnailSize = pageSize
        Logger.debug("thumbnailUrl = $url   $finished  $thumbnailSize/$pageSize  deviceInfo:$deviceInfo")
    }

    fun logPhotoUrls() {
        for (photo in photos) {
            Logger.debug("downloadUrl=" + photo.url + "  type=" + photo.type)
        }
    }

    abstract fun onComplete()
}
