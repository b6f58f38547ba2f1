package com.obdarex.homecamera.bean

/**
 * 获取推荐列表中的点赞列表返回的实体
 * @property praiseTypeList ArrayList<Int>?    赞类型列表，在这个列表中有的赞类型才需要高亮显示
 * @property praiseCount Int                  赞总数量
 */
data class PraiseVo (
        var praiseTypeList: ArrayList<Int>? = null,
        var praiseCount: Int = 0)
