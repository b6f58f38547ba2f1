/*
 * Describes one cloud by ID and name, with an AccountInfo and a nickname.
 */
package com.obdarex.homecamera.bean

data class FamilyCloudList(
    val commonAccountInfo:AccountInfo,
    val cloudName:String,
    val cloudID:String,
    val nickname:String
)
