/*
 * A RecyclerView row holder for one anniversary entry that a swipe helper can slide sideways. The
 * constructor looks up the child views once, and the SwipeCallback methods tell the helper how far
 * to slide, which view moves and which view is the action view. bind fills the title and the
 * formatted date, and hideBottomView and showBottomView switch the bottom view for this row.
 */
package com.obdarex.homecamera.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdarex.common.util.DimenUtils;
import com.obdarex.homecamera.R;
import com.obdarex.homecamera.bean.Anniversary;
import com.obdarex.homecamera.util.slides.CusRelativeLayout;
import com.obdarex.homecamera.util.slides.WeSwipeHelper;
import com.luck.picture.lib.utils.DateUtils;

public class EditDeviceDataMemorialDayViewHolder extends RecyclerView.ViewHolder implements WeSwipeHelper.SwipeCallback {

    private final CusRelativeLayout rootLayout;
    private final RelativeLayout slideItemView;
    private final LinearLayout itemLayout;
    private final TextView titleTv;
    private final TextView timeTv;
    private final TextView deleteTv;
    private final View bottomView;

    public EditDeviceDataMemorialDayViewHolder(View view) {
        super(view);
        rootLayout = view.findViewById(R.id.rootView);
        slideItemView = view.findViewById(R.id.slide_itemView);
        itemLayout = view.findViewById(R.id.item_ly);
        titleTv = view.findViewById(R.id.title_tv);
        timeTv = view.findViewById(R.id.time_tv);
        deleteTv = view.findViewById(R.id.delete_tv);
        bottomView = view.findViewById(R.id.bottom_view);
    }

    @Override
    public float getSwipeWidth() {
        // The swipe distance is 90dp turned into pixels for the current screen density, so at
        // density 3.0 the row slides 270px.
        return DimenUtils.INSTANCE.dpToPx(itemView.getContext(), 90.0F);
    }

    @Override
    public View getSlideView() {
        // This is the view the swipe helper moves.
        return slideItemView;
    }

    @Override
    public View getActionView() {
        // The helper gets itemLayout as the action view, not the delete text view.
        return itemLayout;
    }

    /**
     * This does two things: it removes the bottom view from layout and sets a separate background
     * drawable on the root. showBottomView only makes the bottom view visible again and leaves
     * that background as it is.
     */
    public void hideBottomView() {
        bottomView.setVisibility(View.GONE);
        rootLayout.setBackgroundResource(R.drawable.edit_device_data_memorial_day_item_bottom_layout);
    }

    public void showBottomView() {
        bottomView.setVisibility(View.VISIBLE);
    }

    /**
     * A null anniversary changes nothing, so the views keep the text they had before.
     */
    public void bind(Anniversary anniversary) {
        if (anniversary != null) {
            // An empty name or a null time clears its text, so a reused holder keeps nothing of
            // the previous row.
            if(!TextUtils.isEmpty(anniversary.getAnniversaryName())) {
                titleTv.setText(anniversary.getAnniversaryName());
            } else {
                titleTv.setText("");
            }
            if (anniversary.getAnniversaryTime() != null) {
                // The date library's year format builds the displayed string from the stored time.
                timeTv.setText(DateUtils.getYearDataFormat(anniversary.getAnniversaryTime()));
            } else {
                timeTv.setText("");
            }
        }
    }

}
