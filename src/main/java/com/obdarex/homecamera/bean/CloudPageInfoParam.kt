package com.obdarex.homecamera.bean

/**
 * [云相册]查询信息基本参数值
 */
data class CloudPageInfoParam (
        var objectID: Int = 0,
        var pageNum: Int = 1,//分页，当前页数
        var pageSize: Int = 5//分页，每页条数
)
