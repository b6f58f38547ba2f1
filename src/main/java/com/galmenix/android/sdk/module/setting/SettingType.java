/*
 * Each constant carries the title text and drawable resource id that its settings row reads
 * through SettingItem.
 */
package com.galmenix.android.sdk.module.setting;

import com.galmenix.android.sdk.R;

/**
 * The rows of the SDK's settings, with their names and icons.
 */
public enum SettingType {
    VIP("我的会员", R.drawable.hh_setting_vip),
    BUY_VIP("购买会员", R.drawable.hh_setting_buy_vip),
    /**
     * SECTION alone has an empty title and a zero icon id; every other constant names a real
     * drawable.
     */
    SECTION("", 0),
    MEDIC("档案库", R.drawable.hh_setting_medic),
    CODE("激活码", R.drawable.hh_setting_code),
    ORDER("我的订单", R.drawable.hh_setting_order),
    ADDRESS("地址管理", R.drawable.hh_setting_address);

    final String title;
    final int icon;

    SettingType(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
