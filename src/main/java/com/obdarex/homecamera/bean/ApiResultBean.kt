package com.obdarex.homecamera.bean

/**
 * Rewrites every "https:" in the string, not only the leading scheme.
 */
private fun String.replaceHttps() = replace("https:", "http:")
