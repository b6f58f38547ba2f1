/*
 * An adapter observer that turns every kind of change into one call, notifyChanged(null), on the
 * slide helper it was given. Before setSwipeNotifier is called, all changes are ignored.
 */
package com.obdarex.homecamera.util.slides;

import androidx.recyclerview.widget.RecyclerView;

public class WeSwipeAdapterDataObserver extends RecyclerView.AdapterDataObserver {

    private RecyclerSlideHelper swipeNotifier;

    /**
     * Package-private, so it is set through WeSwipeProxyAdapter.setSwipeNotifier.
     */
    void setSwipeNotifier(RecyclerSlideHelper swipeNotifier) {
        this.swipeNotifier = swipeNotifier;
    }

    @Override
    public void onChanged() {
        notifyChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        notifyChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        notifyChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        notifyChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        notifyChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        notifyChanged();
    }

    private void notifyChanged() {
        if (swipeNotifier != null) {
            swipeNotifier.notifyChanged(null);
        }
    }
}
