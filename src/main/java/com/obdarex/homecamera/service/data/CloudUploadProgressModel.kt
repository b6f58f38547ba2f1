/*
 * Reports upload progress across several devices as a Parcelable made of four ints: the device
 * total, the current device position, the per-device error count and the number of files finished.
 * A Parcel carries no field names, so the parcel constructor must read the ints in exactly the
 * order writeToParcel writes them. Reordering either side would silently shuffle the values. Only
 * currentIndex and fileCount can be read from outside the class. deviceCount and errorCount show
 * up only in the parcel and in toString.
 */
package com.obdarex.homecamera.service.data

import android.os.Parcel
import android.os.Parcelable

class CloudUploadProgressModel() : Parcelable {

    /**
     * 传过来一共有多少台设备要上传
     */
    private var deviceCount = 0
    /**
     * 第几个在上传，0否则是index+1
     */
    var currentIndex = 0
        private set

    /**
     * index的设备出现的错误数量（count），比如uid为空
     */
    private var errorCount = 0

    /**
     * index的设备第几个文件上传完毕，0否则是【index-errorCount】+1
     */
    var fileCount = 0
        private set

    /**
     * The read order is deviceCount, currentIndex, errorCount, fileCount. It must stay identical
     * to the write order in writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        deviceCount = parcel.readInt()
        currentIndex = parcel.readInt()
        errorCount = parcel.readInt()
        fileCount = parcel.readInt()
    }

    /**
     * Fills the four fields that writeToParcel writes. Outside this class, only the parcel round
     * trip and toString expose deviceCount and errorCount.
     */
    constructor(
        deviceCount: Int,
        currentIndex: Int,
        errorCount: Int,
        fileCount: Int
    ) : this() {
        this.deviceCount = deviceCount
        this.currentIndex = currentIndex
        this.errorCount = errorCount
        this.fileCount = fileCount
    }

    /**
     * Changing this order, or adding a field here without reading it in the parcel constructor,
     * corrupts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(deviceCount)
        parcel.writeInt(currentIndex)
        parcel.writeInt(errorCount)
        parcel.writeInt(fileCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "CloudUploadProgressModel(deviceCount=$deviceCount, currentIndex=$currentIndex, errorCount=$errorCount, fileCount=$fileCount)"
    }

    companion object CREATOR : Parcelable.Creator<CloudUploadProgressModel> {
        override fun createFromParcel(parcel: Parcel): CloudUploadProgressModel {
            return CloudUploadProgressModel(parcel)
        }

        override fun newArray(size: Int): Array<CloudUploadProgressModel?> {
            return arrayOfNulls(size)
        }
    }
}
