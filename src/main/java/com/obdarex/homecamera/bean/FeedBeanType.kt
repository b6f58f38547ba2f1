/*
 * Maps each feed category to a fixed integer code, with the leading digits grouping codes by
 * source: 1xxxx robot, 2xxxx watch and health, 3xxxx orders, 4xxxx shop, 9xxxx camera.
 */
package com.obdarex.homecamera.bean

enum class FeedBeanType(val type : Int) {
    /**
     * 机器人V10配置
     */
    V10_GET_UP(10001),
    V10_OUT(10002),
    V10_GO_HOME(10003),
    V10_SHOPPING(10004),
    V10_TV(10005),
    V10_LISTEN(10006),
    V10_LOOK(10007),
    V10_CALL(10008),
    V10_CAMERA(10009),
    V10_PHOTO_ALBUM(10010),
    V10_STUDY(10011),
    V10_SIESTA(10012),
    V10_GO_TO_BED(10013),
    V10_LIVING_ROOM(10014),
    V10_INTERACTION(10015),
    V10_DIARY(10016),
    V10_VIDEO_INTERVIEW(10017),

    /**
     * 智能手表配置
     */
    WATCH_TYPE_STEP(20001),
    WATCH_TYPE_SLEEP(20002),
    WATCH_TYPE_HEART_RATE(20003),
    WATCH_TYPE_OXYGEN(20004),
    WATCH_TYPE_BLOOD_PRESSURE(20005),
    WATCH_TYPE_RESPIRATORY_RATE(20006),
    WATCH_TYPE_ECG(20007),
    /**
     * Jumps to 20016, so 20008 through 20015 have no constant here.
     */
    WATCH_TYPE_SPORT(20016),
    /**
     * Sits in its own 21000 range, apart from WATCH_TYPE_STEP at 20001.
     */
    WATCH_TYPE_NEW_STEP(21000),

    HEALTH_TYPE_DOCTOR_REPORT(22000),

    /**
     * 订单相关消息  我的预约
     */
    ORDER_BOOKING(30001),
    ORDER_STAY_AT_THE_DOOR(30002),
    ORDER_CANCEL(30003),
    ORDER_FINISH(30004),
    ORDER_APPRAISE(30005),
    ORDER_COMPLAINTS(30006),

    /**
     * 商城商家活动
     */
    SHOP_ACTIVITY(41001),

    /**
     * 随身看 便签日程点播
     */
    CAMERA_FEED(90001),
    /**
     * Demand and remind codes form a 91xxx block, separate from CAMERA_FEED.
     */
    CAMERA_DEMAND_MUSIC(91001),
    CAMERA_DEMAND_VIDEO(91002),
    CAMERA_REMIND(91003)

}
