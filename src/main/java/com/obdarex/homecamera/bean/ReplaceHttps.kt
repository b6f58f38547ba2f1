/*
 * Rewrites every "https:" in a string to "http:", wherever it occurs.
 */
package com.obdarex.homecamera.bean

internal fun String.replaceHttps() = replace("https:", "http:")
