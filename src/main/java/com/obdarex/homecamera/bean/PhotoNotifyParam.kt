/*
 * Bundles user id, nick and avatar with a photo list, thumbnail URL and separate photo and video
 * counts.
 */
package com.obdarex.homecamera.bean

data class PhotoNotifyParam (
        val userId: Int,
        val nick: String,
        val photoList: List<Photo>,
        val avatar: String,
        val thumbnailUrl: String,
        val photoCount: Int,
        val videoCount: Int)
