/*
 * An adapter base class that registers its own change observer when it is created. Once a slide
 * helper is set, every data change on the adapter is passed to that helper.
 */
package com.obdarex.homecamera.util.slides;

import androidx.recyclerview.widget.RecyclerView;

public abstract class WeSwipeProxyAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private RecyclerSlideHelper swipeNotifier;
    private long defaultDuration = 100;
    private final WeSwipeAdapterDataObserver swipeObserver = new WeSwipeAdapterDataObserver();

    {
        // Runs in every constructor, so the observer exists before any notify call. It does
        // nothing until a notifier is set.
        registerAdapterDataObserver(swipeObserver);
    }

    public void setSwipeNotifier(RecyclerSlideHelper swipeNotifier) {
        this.swipeNotifier = swipeNotifier;
        swipeObserver.setSwipeNotifier(swipeNotifier);
    }
}
