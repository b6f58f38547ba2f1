/*
 * Queues cloud upload jobs and runs them one batch at a time, reporting progress to remote
 * listeners. addTask turns each file into one item per checked bound device in pendingItems, then
 * calls startUpload. startUpload moves the pending items into uploadingItems and hands them to
 * CameraApi with one PhotoBatchCallback per distinct device. The callbacks drive reportProgress
 * and checkAllUploadsDone; once every callback is finished, the batch flag clears and startUpload
 * runs again for items queued in the meantime. setListenerList must run before any broadcast,
 * since aidlCallbackList is lateinit and reading it earlier throws.
 */
package com.obdarex.homecamera.service

import android.os.RemoteCallbackList
import android.os.RemoteException
import com.obdarex.common.util.Logger
import com.obdarex.common.util.Prefs
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.api.PhotoBatchCallback
import com.obdarex.homecamera.bean.CloudCommonParam
import com.obdarex.homecamera.bean.CloudUploadItem
import com.obdarex.homecamera.bean.DeviceInfo
import com.obdarex.homecamera.service.data.CloudUploadModel
import com.obdarex.homecamera.service.data.CloudUploadProgressModel
import com.obdarex.homecamera.util.LoginManager
import java.util.concurrent.atomic.AtomicBoolean

class CloudUploadPresenter {
	companion object {
	}

	private var uploading = false
	private var lastProgressTime = 0L

	private lateinit var aidlCallbackList: RemoteCallbackList<CloudUploadReceiver>

	private val pendingItems = ArrayList<CloudUploadItem>() // 待处理列表
	private val uploadingItems = ArrayList<CloudUploadItem>() // 上传中列表
	private val lock = Any() // 线程安全
	/**
	 * One callback per device in the current batch; reportProgress and checkAllUploadsDone both
	 * read this list.
	 */
	private val uploaders: MutableList<PhotoBatchCallback> = ArrayList()

	/**
	 * Minimum gap in milliseconds between reports that are not forced.
	 */
	private val interval = 1 * 1000
	/**
	 * Keeps broadcastProgress from opening a second RemoteCallbackList broadcast while one is
	 * still open, which the list does not allow.
	 */
	private val broadcasting = AtomicBoolean(false)

	fun addTask(cloudUploadModel: CloudUploadModel) {
		synchronized(lock) {
			// 上传到已选择的绑定设备（v10_device_checked）
			val checked = Prefs.getString("v10_device_checked").split(",")
			val devices = LoginManager.deviceInfoMap
			// Each file becomes one item per checked device, so 3 files and 2 checked devices add
			// 6 items.
			cloudUploadModel.files.forEach { filePath ->
				for (i in 0 until devices.size()) {
					if (devices.valueAt(i).deviceId in checked) {
						pendingItems.add(CloudUploadItem(filePath, cloudUploadModel.caseFlag, devices.valueAt(i).deviceId))
					}
				}
			}
			Logger.logDebug("CloudUploadPresenter", "${pendingItems.size}")
		}
		startUpload()
	}

	private fun startUpload() {
		Logger.logDebug("CloudUploadPresenter", "todo 开始任务上传")
		// While a batch runs, new items wait in pendingItems until checkAllUploadsDone calls back
		// into this method.
		if (uploading) {//已经再上传了
			return
		}
		if (pendingItems.size > 0) {
			uploading = true
			synchronized(lock) {
				Logger.logDebug("CloudUploadPresenter", "上传 清理之前进行的任务")
				uploadingItems.clear()//清除之前的正在上传的任务
				// Takes a snapshot of the queue, so tasks added during the upload collect in an
				// emptied pendingItems.
				uploadingItems.addAll(pendingItems)//添加新的上传任务
				pendingItems.clear()//清除所有
			}
			uploadingItems?.let {
				Logger.logDebug(
					"CloudUploadPresenter",
					"开始上传的文件列表 > " + it.size + " -> " + it
				)
				uploadFiles(it)
			}
			Logger.logError("CloudUploadPresenter", uploadingItems.toString())
		}
	}

	private fun uploadFiles(list: List<CloudUploadItem>) {
		// Distinct sn values give the device count; the per-device total assumes each device got
		// the same files, so 6 items over 2 devices gives 3.
		val deviceCount = list.map { it.sn }.distinct().size
		broadcastProgress(
			CloudUploadProgressModel(
				deviceCount,
				0,
				0,
				list.size / deviceCount
			)
		)
		CameraApi.uploadFiles(
			CloudCommonParam(list),
			createUploaders(deviceCount)
		)
	}

	private fun createUploaders(count: Int): List<PhotoBatchCallback> {
		uploaders.clear()
		for (i in 0 until count) {
			uploaders.add(object : PhotoBatchCallback() {
				override fun onThumbnailReady(url: String, deviceInfo: DeviceInfo) {
					super.onThumbnailReady(url, deviceInfo)
					if (successCount > 0 && deviceInfo.friendId > 0) {
						for (index in 0 until photos.size) {
							photos[index].type
						}
					}
					if (successCount <= 0) {
						// 一个都没上传成功的处理
						Logger.logDebug(
							"CloudUploadPresenter",
							"一个都没上传成功的处理"
						)
						Logger.logDebug(
							"CloudUploadPresenter",
							"progressBar $thumbnailSize/$pageSize >> $finished"
						)
					}
					// Each thumbnail triggers a forced progress report and a check on whether
					// every device's batch is done.
					checkAllUploadsDone()
				}

				override fun onError(error: String?, code: Int) {
					super.onError(error, code)
					reportProgress(true)
				}

				override fun onComplete() {
					// Marks this device's batch as done, which is the flag checkAllUploadsDone
					// looks for.
					finished = true
					if (failureCount > 0) {
						Logger.logDebug(
							"CloudUploadPresenter",
							"${successCount}${failureCount}${totalCount}"
						)
					} else {
						Logger.logDebug(
							"CloudUploadPresenter",
							"${successCount}${failureCount}${totalCount}"
						)
					}
					logPhotoUrls()
				}

				override fun onProgress(total: Long, current: Long, fileKey: String, filePath: String) {
					super.onProgress(total, current, fileKey, filePath)
					// Keeps the latest total and current values, which the progress log in
					// onThumbnailReady prints.
					pageSize = total.toInt()
					thumbnailSize = current.toInt()
					Logger.logDebug("CloudUploadPresenter", "progressBar current=$current/$total")
					// Not forced, so these reports are limited to one per interval.
					reportProgress(false)
				}
			})
		}
		return uploaders
	}

	private fun checkAllUploadsDone() {
		reportProgress(true)
		// Stops at the first unfinished uploader; the batch ends only when all of them are
		// finished.
		for (i in uploaders.indices) {
			if (uploaders[i].finished) {//全部准备完成之后再发消息
			} else {
				return
			}
		}
		// Clearing the flag before startUpload lets that call take the next pending batch.
		uploading = false
		uploaders.clear()
		Logger.logDebug("CloudUploadPresenter", "全部上传完成了")
		startUpload()
	}

	fun reportProgress(force: Boolean = true) {
		// With interval at 1000, a call 400 ms after the last report is dropped unless force is
		// true.
		if (force || System.currentTimeMillis() - lastProgressTime >= interval) {
			Logger.logCallerLocation()
			lastProgressTime = System.currentTimeMillis()
			if (uploaders.size > 0) {
				// Progress comes from the first uploader only and stands in for every device.
				val uploader = uploaders[0]
				if (uploadingItems.isNotEmpty()) {
					broadcastProgress(
						CloudUploadProgressModel(
							uploaders.size,
							if (uploader.finished) uploader.totalCount else uploader.pageIndex - 1,
							uploader.failureCount,
							uploader.totalCount
						)
					)
				} else {
					Logger.debug("progressCallback 当前无任务，不发进度回调")
				}
			}
		}
	}

	fun setListenerList(listenerList: RemoteCallbackList<CloudUploadReceiver>) {
		aidlCallbackList = listenerList
	}

	private fun broadcastProgress(model: CloudUploadProgressModel) {
		// A call that arrives during a broadcast is dropped, not queued.
		if (broadcasting.get()) {
			return
		}
		broadcasting.set(true)
		try {
			val listenerCount = aidlCallbackList.beginBroadcast()
			Logger.logDebug("CloudUploadPresenter", "listenerCount == $listenerCount")
			// A RemoteException from one listener is logged, and the loop carries on with the
			// rest.
			for (i in 0 until listenerCount) {
				val callback = aidlCallbackList.getBroadcastItem(i)
				if (callback != null) {
					try {
						callback.onProgress(model)
					} catch (e: RemoteException) {
						e.printStackTrace()
					}
				}
			}
			aidlCallbackList.finishBroadcast()
			broadcasting.set(false)
		} catch (ex: Exception) {
			Logger.debugLog("aidlCallbackList.beginBroadcast() exception: " + ex.message)
			ex.printStackTrace()
		}
	}

}
