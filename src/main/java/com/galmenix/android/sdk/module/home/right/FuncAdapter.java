/*
 * Binds FuncItemInfo entries to a single grid cell layout. The title goes into the title view, and
 * when the item has an icon address and the icon view exists, Glide loads that image into it with
 * animation turned off.
 */
package com.galmenix.android.sdk.module.home.right;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.adapter.BaseAdapter;
import com.galmenix.android.sdk.uikit.adapter.BaseViewHolder;

import java.util.List;

public final class FuncAdapter extends BaseAdapter<FuncItemInfo> {

    public FuncAdapter(List<FuncItemInfo> list) {
        super(list);
    }

    @Override
    protected void registerItemTypes() {
        // This is the only view type registered; it equals the VIEW_TYPE_NORMAL that every
        // FuncItemInfo returns from getItemType.
        addItemType(FuncItemInfo.VIEW_TYPE_NORMAL, R.layout.hh_sdk_more_func_adapter_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder holder, FuncItemInfo info) {
        holder.setText(R.id.hh_sdk_title, info.title);
        ImageView imageView = (ImageView) holder.getView(R.id.hh_sdk_icon);
        // An empty icon skips the Glide call, so no image request is started for that item.
        if (!TextUtils.isEmpty(info.icon) && imageView != null) {
            Glide.with(imageView.getContext()).load(info.icon).apply(new RequestOptions().dontAnimate()).into(imageView);
        }
    }
}
