package com.galmenix.android.sdk.module.call.widget;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.call.data.entity.CallMemberEntity;
import com.galmenix.android.sdk.uikit.adapter.BaseAdapter;
import com.galmenix.android.sdk.uikit.adapter.BaseViewHolder;

import java.util.List;

public class MemberAdapter extends BaseAdapter<CallMemberEntity> {

  public MemberAdapter(List<CallMemberEntity> list) {
    super(list);
  }

  @Override
  protected void convert(BaseViewHolder holder, CallMemberEntity data) {
    holder.setText(R.id.name, data.getName());
    // Type 1001 gets the blue name color, and the account and member types get dark grey. Any
    // other type keeps whatever color the holder already had.
    if (data.getType() == 1001) {
      holder.setTextColor(R.id.name, R.color.hp_sdk_blue);
    } else if (data.getType() == CallMemberEntity.TYPE_ACCOUNT) {
      holder.setTextColor(R.id.name, R.color.hp_black_33);
    } else if (data.getType() == CallMemberEntity.TYPE_MEMBER) {
      holder.setTextColor(R.id.name, R.color.hp_black_33);
    }
  }

  // all item view types share one layout
  @Override
  protected void registerItemTypes() {
    // All three types use the same item layout. A type missing here would have no layout to
    // inflate.
    addItemType(CallMemberEntity.TYPE_ACCOUNT, R.layout.hh_call_member_item_layout);
    addItemType(1001, R.layout.hh_call_member_item_layout);
    addItemType(CallMemberEntity.TYPE_MEMBER, R.layout.hh_call_member_item_layout);
  }
}
