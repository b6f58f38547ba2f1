/*
 * A swipe callback that lets rows slide but not be dragged or reordered. It draws each row shifted
 * by the swipe offset, stopping a leftward swipe at the width of the delete area, and uses a 250
 * ms animation.
 */
package com.obdarex.homecamera.util.slides;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DefaultSwipeCallback extends WeSwipeHelper.SwipeCallback {

    private int animationDuration = 250;
    private boolean swipeEnabled = true;

    @Override
    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Final and always false, so subclasses cannot turn on reordering.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are zero, so rows cannot be dragged.
        return makeMovementFlags(0, 17);
    }

    @Override
    public long getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, View itemView, float dX, float dY, int actionState, boolean isCurrentlyActive, float deleteDistance) {
        if(itemView == null){
            return ;
        }
        // 左滑距离不超过删除区域宽度
        itemView.setTranslationX(dX < -deleteDistance ? -deleteDistance : dX);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }
}
