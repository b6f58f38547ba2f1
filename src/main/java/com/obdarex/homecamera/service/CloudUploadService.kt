/*
 * A bound Android service that exposes the upload presenter to other processes through a binder.
 * The stub forwards startUpload to addTask, and register and unregister to a RemoteCallbackList.
 * onCreate hands that list to the presenter so it can broadcast progress. Every incoming
 * transaction is first checked against a custom permission.
 */
package com.obdarex.homecamera.service

import android.app.Service
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteCallbackList
import android.os.RemoteException
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.service.data.CloudUploadModel
import java.util.concurrent.atomic.AtomicBoolean

class CloudUploadService : Service() {
	private val destroyed = AtomicBoolean(false)

	companion object {
	}

	/**
	 * Created with the service; onCreate links it to listenerList before any client can bind.
	 */
	private val uploadPresenter = CloudUploadPresenter()
	private val listenerList = RemoteCallbackList<CloudUploadReceiver>()
	private val binder: IBinder = object : CloudUploadSender.CloudUploadSenderStub() {
		override fun startUpload(cloudUploadModel: CloudUploadModel) {
			Logger.logError(
				"CloudUploadService",
				"Service 收到的任务: Task > cloudUploadModel: $cloudUploadModel"
			)
			uploadPresenter.addTask(cloudUploadModel)
		}

		override fun register(cloudUploadReceiver: CloudUploadReceiver) {
			listenerList.register(cloudUploadReceiver)
			// A forced report sends the new listener the current progress right away.
			uploadPresenter.reportProgress()
		}

		override fun unregister(cloudUploadReceiver: CloudUploadReceiver) {
			listenerList.unregister(cloudUploadReceiver)
		}

		@Throws(RemoteException::class)
		override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
			// 验证调用方的权限：只有在调用方的 binder 调用里才查得到调用方（onBind 不在其中）
			val check =
				checkCallingPermission("com.obdarex.homecamera.permission.UPLOAD_SERVICE_PERMISSION")
			// Returning false for a caller without the permission leaves the transaction
			// unhandled, so no stub method runs.
			return if (check == PackageManager.PERMISSION_DENIED) {
				false
			} else super.onTransact(code, data, reply, flags)
		}
	}

	override fun onBind(intent: Intent): IBinder? {
		Logger.logFormatted("CloudUploadService", "onBind Service")
		// Every client gets this same binder, so all of them share one presenter and one listener
		// list.
		return binder
	}

	override fun unbindService(conn: ServiceConnection) {
		super.unbindService(conn)
		Logger.logFormatted("CloudUploadService", "unbindService")
	}

	override fun onCreate() {
		super.onCreate()
		uploadPresenter.setListenerList(listenerList)
	}

	override fun onDestroy() {
		destroyed.set(true)
		Logger.logDebug("CloudUploadService", "onDestroy!")
		super.onDestroy()
	}
}
