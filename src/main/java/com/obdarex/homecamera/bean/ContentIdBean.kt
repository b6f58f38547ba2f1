/*
 * Content identifier paired with its name, compared by both fields.
 */
package com.obdarex.homecamera.bean

data class ContentIdBean (
    val contentID: String,
    val contentName: String
)
