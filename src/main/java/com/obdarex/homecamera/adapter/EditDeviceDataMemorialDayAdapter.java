/*
 * Binds anniversaries into swipeable rows and reports taps as positions. A tap on the row's action
 * view goes to onItemClick, and a tap on the revealed delete button goes to onDeleteClick. The
 * adapter only reports; changing the list and refreshing are left to the listener.
 */
package com.obdarex.homecamera.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.obdarex.homecamera.R;
import com.obdarex.homecamera.bean.Anniversary;
import com.obdarex.homecamera.util.slides.WeSwipeProxyAdapter;
import com.obdarex.homecamera.viewholder.EditDeviceDataMemorialDayViewHolder;

import java.util.List;

/**
 * The device's memorial days; a row opens its editor, its slid-out delete removes it. The last
 * row has no divider.
 */
public class EditDeviceDataMemorialDayAdapter extends WeSwipeProxyAdapter<EditDeviceDataMemorialDayViewHolder> {
    private List<Anniversary> items;
    private OnItemActionListener listener;

    public interface OnItemActionListener {
        void onItemClick(int index);

        void onDeleteClick(int index);
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Anniversary> items) {
        // The list is kept as given, not copied, and nothing is refreshed here; the caller
        // notifies the adapter after setting or changing it.
        this.items = items;
    }

    @NonNull
    @Override
    public EditDeviceDataMemorialDayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EditDeviceDataMemorialDayViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_edit_device_data_memorial_day, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EditDeviceDataMemorialDayViewHolder holder, int position) {
        holder.bind(items.get(position));
        // Only the last position hides its divider, so after a removal the new last row shows its
        // divider until it is bound again.
        if (position == getItemCount() - 1) {
            holder.hideBottomView();
        } else {
            holder.showBottomView();
        }
        holder.getActionView().setOnClickListener(v -> {
            // The position is read at click time, so it reflects moves since binding; during a
            // removal it can be RecyclerView.NO_POSITION.
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
        holder.itemView.findViewById(R.id.delete_tv).setOnClickListener(v -> {
            if (listener != null) listener.onDeleteClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
