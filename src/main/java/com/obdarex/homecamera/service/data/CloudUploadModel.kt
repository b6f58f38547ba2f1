/*
 * Carries a list of file paths and a one-byte flag between Android components as a Parcelable. The
 * parcel constructor reads the fields in the same order that writeToParcel writes them, and
 * CREATOR lets the framework rebuild instances from a Parcel.
 */
package com.obdarex.homecamera.service.data

import android.os.Parcel
import android.os.Parcelable

class CloudUploadModel() : Parcelable {
    var files:Array<String> = emptyArray()
        private set

    var caseFlag: Byte = 0
        private set

    private var sn:String = ""
    /**
     * Reads files first and then caseFlag, which mirrors writeToParcel. If the parcel holds a null
     * array, the result is an empty array.
     */
    constructor(parcel: Parcel) : this() {
        files = parcel.createStringArray() ?: emptyArray()
        caseFlag = parcel.readByte()
    }

    /**
     * caseFlag defaults to 0 when callers pass only the file paths.
     */
    constructor(files: Array<String>, caseFlag: Byte = 0) : this() {
        this.files = files
        this.caseFlag = caseFlag
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringArray(files)
        dest.writeByte(caseFlag)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "CloudUploadModel(files=${files.contentToString()}, caseFlag=$caseFlag, sn=$sn)"
    }

    companion object CREATOR : Parcelable.Creator<CloudUploadModel> {
        override fun createFromParcel(parcel: Parcel): CloudUploadModel {
            return CloudUploadModel(parcel)
        }

        override fun newArray(size: Int): Array<CloudUploadModel?> {
            return arrayOfNulls(size)
        }
    }
}
