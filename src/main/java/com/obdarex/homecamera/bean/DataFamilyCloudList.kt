/*
 * Pairs a list of FamilyCloudList entries with a separate total count.
 */
package com.obdarex.homecamera.bean

data class DataFamilyCloudList(
        val familyCloudList: List<FamilyCloudList>,
        val totalCount: Int
)
