/*
 * Recycles page holders through a stack. destroyItem takes a page's view out of the container,
 * lets the subclass clear the holder in recycleHolder, and pushes the holder. instantiateItem pops
 * the most recently freed holder, or asks createPhotoHolder for a new one, then adds its view and
 * binds it to the position. The pager identifies each page by its holder, whose itemView
 * isViewFromObject compares.
 */
package com.galmenix.android.sdk.uikit.widget.gesturesview.commons;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A PagerAdapter that reuses the holders of pages that left the screen.
 */
public abstract class RecyclePagerAdapter<VH extends RecyclePagerAdapter.ViewHolder> extends PagerAdapter {
    private final Deque<VH> recycled = new ArrayDeque<>();

    public abstract VH createPhotoHolder(ViewGroup container);

    public abstract void bindPhoto(VH holder, int position);

    /**
     * Runs just before a holder is stacked for reuse; it does nothing unless a subclass overrides
     * it.
     */
    public void recycleHolder(VH holder) {
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        VH holder = recycled.isEmpty() ? createPhotoHolder(container) : recycled.pop();
        container.addView(holder.itemView);
        bindPhoto(holder, position);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        recycleHolder(holder);
        recycled.push(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all pages, so
        // each page is bound again from its position.
        return POSITION_NONE;
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
