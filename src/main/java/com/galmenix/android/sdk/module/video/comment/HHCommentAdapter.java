/*
 * RecyclerView adapter that shows each CommentItem as a button in one shared row layout; the
 * button's selected state comes from the item. Clicking a row marks its button selected and
 * reports the position to the click listener. It does not change the item's selected field or any
 * other row, so a later rebind sets the button back to the item's stored value.
 */
package com.galmenix.android.sdk.module.video.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.android.sdk.R;

import java.io.Serializable;
import java.util.List;

public class HHCommentAdapter extends RecyclerView.Adapter {
    private List<CommentItem> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CommentViewHolder instances.
        bindItem((CommentViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout.
        return createItemViewHolder(parent, viewType);
    }

    public HHCommentAdapter(List<CommentItem> items) {
        this.items = items;
    }

    /**
     * Serializable, so lists of these can be stored in a Bundle or an Intent.
     */
    public static class CommentItem implements Serializable {
        public String name;
        public boolean selected;

        public CommentItem(String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public CommentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hh_comment_item_view, parent, false);
        return new CommentViewHolder(v);
    }

    public void bindItem(CommentViewHolder holder, int position) {
        // A null list, or a position past its end, leaves the holder unbound and still showing its
        // earlier content.
        if (items != null && position < items.size()) {
            holder.bind(items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        private Button button;

        CommentViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.item);
        }

        public void bind(CommentItem item, int position) {
            button.setText(item.name);
            button.setSelected(item.selected);
            // The lambda captures the position at bind time; it only stays correct while the list
            // is not changed without rebinding.
            button.setOnClickListener(view -> onItemSelected(position, view));
        }

        private void onItemSelected(int position, View view) {
            // Only this button is marked selected; buttons in other rows keep their current state.
            button.setSelected(true);
            if (itemClickListener != null) itemClickListener.onItemClick(position);
        }
    }
}
