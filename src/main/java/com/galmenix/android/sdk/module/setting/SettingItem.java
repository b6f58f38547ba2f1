/*
 * A row of the settings list. It takes its name and icon from a SettingType and its view type from
 * the caller. It also carries an optional subtitle that can be set at any time and is null until
 * then.
 */
package com.galmenix.android.sdk.module.setting;

import com.galmenix.android.sdk.uikit.adapter.AdapterItem;

public class SettingItem implements AdapterItem {
    private final int viewType;
    private final SettingType type;
    private String subTitle;

    public SettingItem(int viewType, SettingType type) {
        this.viewType = viewType;
        this.type = type;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getName() {
        return type.title;
    }

    public int getIcon() {
        return type.icon;
    }

    @Override
    public int getItemType() {
        return viewType;
    }
}
