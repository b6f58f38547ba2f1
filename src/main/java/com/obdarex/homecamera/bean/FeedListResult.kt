/*
 * Holds one page of feed results with counts; every field has a default, and result defaults to
 * null.
 */
package com.obdarex.homecamera.bean

data class FeedListResult(val totalCount: Int = 0, val currentPage: Int = 0, val result: List<FeedBean>? = null)
