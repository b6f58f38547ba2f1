/*
 * Binds setting rows by view type: registerItemTypes maps codes 100, 101 and 102 to the read,
 * arrow and section layouts, and convert fills name, icon and subtitle on every row except
 * sections.
 */
package com.galmenix.android.sdk.module.setting;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.adapter.BaseAdapter;
import com.galmenix.android.sdk.uikit.adapter.BaseViewHolder;

import java.util.List;

public final class SettingAdapter extends BaseAdapter<SettingItem> {

    SettingAdapter(List<SettingItem> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, SettingItem data) {
        // section items (102) have no content to bind
        if (data.getItemType() != 102) {
            viewHolder.setText(R.id.item_name, data.getName());
            viewHolder.setImageResource(R.id.item_icon, data.getIcon());
            viewHolder.setText(R.id.sub_title, data.getSubTitle());
        }
    }

    @Override
    protected void registerItemTypes() {
        // The same codes that SettingAct passes to each SettingItem select the layout here.
        addItemType(100, R.layout.hh_setting_item_read_layout);
        addItemType(101, R.layout.hh_setting_item_arrow_view);
        addItemType(102, R.layout.hh_list_section_layout);
    }
}
