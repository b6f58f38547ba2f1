package com.obdarex.homecamera.bean

/**
 * Only keyword is required; the defaults ask for page 1 of 20 songs.
 */
data class MusicSearchParam(
        val keyword: String,//关键词   (必填)
        val pageIndex: Int = 1,//页面索引 (必填)
        val pageSize: Int = 20,//页面大小 (必填)
        val searchContentType: Int = 2,//搜索内容类型，2 歌曲 (必填)
        val searchScene: Int = 2    ,//搜索场景，2 ot (必填)

        ){
}
