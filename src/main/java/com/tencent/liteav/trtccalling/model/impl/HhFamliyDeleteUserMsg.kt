/*
 * Holds three optional text values, each null unless given.
 */
package com.tencent.liteav.trtccalling.model.impl

/**
 * Fields are vars, so equals and hashCode follow later changes.
 */
data class HhFamliyDeleteUserMsg( var name: String ? = null,
            var avatar: String? = null,
            var content: String? = null,
)
