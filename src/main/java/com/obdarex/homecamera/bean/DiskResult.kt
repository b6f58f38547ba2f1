/*
 * Pairs a node count with a list of DiskContentInfo entries.
 */
package com.obdarex.homecamera.bean

data class DiskResult (
        val nodeCount:Int,
        val contentList:List<DiskContentInfo>
      )
