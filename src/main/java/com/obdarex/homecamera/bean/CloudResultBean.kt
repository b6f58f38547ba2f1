/*
 * Response wrapper whose data is set only by the three-argument constructor, otherwise null.
 */
package com.obdarex.homecamera.bean

data class CloudResultBean<T> (val code: Int, val message: String){
    constructor(code: Int, data: T, message: String) : this(code, message) {
        this.data = data
    }

    var data: T? = null
        private set
}
