/*
 * Data holder with nullable name, avatar and description, each defaulting to null.
 */
package com.obdarex.homecamera.bean

data class HhFamliyUserChildBean(var name: String? = null,
                                 var avatar: String? = null,
                                 var desc: String? = null)
