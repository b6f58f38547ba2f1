/*
 * Event carrying only an ActionType, whose entries name UI actions such as closing device pages,
 * showing or hiding the tab bar, and closing the camera.
 */
package com.tencent.liteav

class ActionTypeEvent(val type: ActionType) {

    enum class ActionType {
        /**
         * 关闭设备选择页面
         */
        TYPE_CLOSE_TRTC_DEVICE_CHOICE_FRAGMENT,

        /**
         * 关闭设备绑定页面
         */
        TYPE_CLOSE_DEVICE_BINDING_FRAGMENT,

        TYPE_CHANGE_CHANGE_CAMERA_SIZE,

        TYPE_CHANGE_BEHAVIORS,

        /**
         * 展示底部菜单栏
         */
        TYPE_SHOW_TABBAR,

        /**
         * 隐藏底部菜单栏
         */
        TYPE_HIDE_TABBAR,

        /**
         * 关闭摄像头页面
         */
        TYPE_CLOSE_CAMERA_ACTIVITY
    }
}
