// Stand-in for Alibaba vlayout 1.2.x (com.alibaba.android:vlayout is not on Maven Central):
// a section's layout, read by VirtualLayoutManager as a span count.
package com.alibaba.android.vlayout;

public abstract class LayoutHelper {
    /** Items per row; VirtualLayoutManager gives each item 1/spanCount of the width. */
    public int getSpanCount() {
        return 1;
    }
}
