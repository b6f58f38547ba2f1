package com.obdarex.homecamera.bean

// 纪念日对象
data class Anniversary(var anniversaryName: String? = null, var anniversaryTime: Long? = null)
