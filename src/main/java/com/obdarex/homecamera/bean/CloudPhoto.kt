package com.obdarex.homecamera.bean

/**
 * equals, hashCode and copy use only photoID, photoName and caseFlag.
 */
data class CloudPhoto (
        val photoID: String,//相册ID
        val photoName: String,//相册类名称
        val caseFlag: Int = 0
) {
    // The extra fields are accepted but not stored
    constructor(
        photoID: String,
        photoName: String,
        caseFlag: Int,
        cloudID: String,
        photoType: String,
        createTime: String,
        lastUpdateTime: String,
        theme: String
    ) : this(photoID, photoName, caseFlag)
}
