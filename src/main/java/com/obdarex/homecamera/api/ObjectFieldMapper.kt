/*
 * Turns an object into a parameter map using reflection over the fields its own class declares,
 * keyed by field name, skipping null values unless includeNull is true.
 */
package com.obdarex.homecamera.api

fun Any.toFieldMap( includeNull: Boolean = false ): Map<String, Any?>{
    val paramMap: MutableMap<String, Any?> = HashMap()
    for (field in this.javaClass.declaredFields) {
        field.isAccessible = true
        // get key:value
        val value = field[this]
        if( includeNull ){
            paramMap[field.name] = value
        }else if (value != null) {
            paramMap[field.name] = value
        }
    }
    return paramMap
}
