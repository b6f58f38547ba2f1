/*
 * Describes a file to upload by name and size, with an optional description and shot time set
 * later or through the secondary constructor.
 */
package com.obdarex.homecamera.bean

data class UploadContent(val contentName: String, val contentSize: Long) {

    /**
     * Declared in the body, so these are left out of equals, hashCode, copy and toString, and stay
     * null under the primary constructor.
     */
    var contentDesc: String? = null
    var shottime: String? = null

    constructor(contentName: String, contentSize: Long, shottime: String, isMedical: Byte) : this(contentName, contentSize) {
        // Only the byte 1 gives "medical_record"; 0 or any other value gives "normal".
        this.contentDesc = if (isMedical == 1.toByte()) "medical_record" else "normal"
        this.shottime = shottime
    }
}
