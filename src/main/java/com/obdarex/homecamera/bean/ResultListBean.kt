/*
 * Wraps a typed list in a data object whose list can be reassigned.
 */
package com.obdarex.homecamera.bean

data class ResultListBean<T>(var list: List<T>)
