/*
 * A RecyclerView adapter that maps each item's getItemType to a layout a subclass registers in
 * registerItemTypes. It inflates that layout once per view type and hands the holder and the item
 * to convert for binding. Clicks on any row reach one listener, along with the row's current
 * position.
 */
package com.galmenix.android.sdk.uikit.adapter;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of items of several types, each type with the layout a subclass registers for it.
 */
public abstract class BaseAdapter<T extends AdapterItem> extends RecyclerView.Adapter<BaseViewHolder> {
    protected final List<T> data;
    /**
     * Every type an item can return must be registered here before the first view is created.
     */
    private final SparseIntArray layouts = new SparseIntArray();
    private OnItemClickListener listener;

    public BaseAdapter(List<T> data) {
        this.data = data;
        // Runs from the base constructor, before a subclass's own fields are set, so
        // registerItemTypes should rely only on addItemType.
        registerItemTypes();
    }

    protected void addItemType(int type, int layoutRes) {
        layouts.put(type, layoutRes);
    }

    protected abstract void registerItemTypes();

    protected abstract void convert(BaseViewHolder holder, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getItemType();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than at bind time, so it stays correct
            // after inserts or moves; NO_POSITION means the row is being removed.
            int position = holder.getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) listener.onItemClick(this, v, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseAdapter adapter, View view, int position);
    }
}
