// Stand-in for vlayout's GridLayoutHelper: spanCount items per row.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class GridLayoutHelper extends LayoutHelper {
    private final int spanCount;

    /**
     * itemCount is ignored in this stub, while vlayout's GridLayoutHelper sizes its range from it.
     */
    public GridLayoutHelper(int spanCount, int itemCount) {
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanCount() {
        return spanCount;
    }
}
