/*
 * Generic holder of an Int c, a String m and a nullable d.
 */
package com.obdarex.homecamera.bean

data class ResultBean<T>(val c: Int, val m: String) {

    /**
     * Left out of equals and copy; set only by the three-argument constructor.
     */
    var d: T? = null
        private set
    constructor(c: Int, d: T?, m: String) : this(c, m) {
        this.d = d
    }
}
