/*
 * Pairs a list of cloud photos with a separate total count.
 */
package com.obdarex.homecamera.bean

data class DataCloudPhotoList(
        val cloudPhotoList: List<CloudPhoto>,
        val totalCount: Int
)
