// Stand-in for vlayout's VirtualLayoutManager: a vertical GridLayoutManager whose span sizes come
// from the LayoutHelper of the DelegateAdapter section each position falls in.
package com.alibaba.android.vlayout;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VirtualLayoutManager extends GridLayoutManager {
    private static final int SPANS = 12;
    private DelegateAdapter adapter;

    public VirtualLayoutManager(Context context) {
        super(context, SPANS);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The span size is 12 divided by the helper's count, so a count of 5 gives 2 of 12
                // spans and leaves a gap, unlike vlayout's grid helper, which splits the width
                // evenly.
                return adapter == null ? SPANS : SPANS / adapter.findHelper(position).getSpanCount();
            }
        });
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        adapter = newAdapter instanceof DelegateAdapter ? (DelegateAdapter) newAdapter : null;
    }

    public static class LayoutParams extends GridLayoutManager.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
