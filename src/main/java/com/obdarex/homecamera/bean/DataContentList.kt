/*
 * Pairs a path string with a separate total count value.
 */
package com.obdarex.homecamera.bean

data class DataContentList(
        val path: String,
        val totalCount: Int
)
