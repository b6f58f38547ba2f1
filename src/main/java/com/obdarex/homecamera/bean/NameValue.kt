/*
 * Wraps a single name string in an immutable data object.
 */
package com.obdarex.homecamera.bean

data class NameValue(val name: String)
