/*
 * Event carrying an ActionType and an untyped payload in data. The companion's integer constants
 * share numbers with four enum entries, but nothing here converts between them.
 */
package com.tencent.liteav

class ActionImEvent(val type: ActionType, val data: Any) {
    enum class ActionType {
        TYPE_IM_4008,

        TYPE_IM_4013,

        TYPE_IM_8000,

        /**
         * 被移出家庭
         */
        TYPE_IM_8006,

        /**
         * 手表已连接
         */
        TYPE_WATCH_CONNECTED,

        /**
         * 发布成功
         */
        TYPE_PUBLISH_SUCC,

        /**
         * 更新资料成功
         */
        TYPE_INFO_EDIT_SUCC
    }

    companion object {
        const val TYPE_4008 = 4008

        const val TYPE_4013 = 4013

        const val TYPE_8000 = 8000

        const val TYPE_8006 = 8006
    }
}
