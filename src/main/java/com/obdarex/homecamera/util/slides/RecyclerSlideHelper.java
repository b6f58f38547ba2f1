/*
 * An ItemTouchHelper callback that moves a row's slide view instead of the row itself. attach
 * hooks it to the list, getMovementFlags lets only SwipeCallback rows swipe, and onChildDraw
 * clamps and places the slide view. On release ItemTouchHelper animates the row back, and
 * onChildDraw decides whether the slide view stays open.
 */
package com.obdarex.homecamera.util.slides;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets rows whose holder is a WeSwipeHelper.SwipeCallback be slid sideways, in the set
 * direction, by at most their swipe width; a row let go past half of it stays open, any other
 * closes again, and a row never leaves the list.
 */
public class RecyclerSlideHelper extends ItemTouchHelper.Callback {
    /** The row slides towards its start, uncovering what sits at its end. */
    public static final int START = 2;

    private final RecyclerView recyclerView;
    /**
     * Holds ItemTouchHelper's own direction flag; setDirection maps this class's START onto it.
     */
    private int direction = ItemTouchHelper.START;

    private RecyclerSlideHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * The constructor is private, so this is the only way to get a helper, and the helper always
     * comes already attached to the list.
     */
    public static RecyclerSlideHelper attach(RecyclerView recyclerView) {
        RecyclerSlideHelper helper = new RecyclerSlideHelper(recyclerView);
        new ItemTouchHelper(helper).attachToRecyclerView(recyclerView);
        return helper;
    }

    /** START, or any other value for the row's end. */
    public RecyclerSlideHelper setDirection(int direction) {
        this.direction = direction == START ? ItemTouchHelper.START : ItemTouchHelper.END;
        return this;
    }

    /** Closes every open row, as after the list changed. */
    public void notifyChanged(Object payload) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof WeSwipeHelper.SwipeCallback) {
                ((WeSwipeHelper.SwipeCallback) holder).getSlideView().setTranslationX(0);
            }
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder) {
        // Other holders get 0, meaning no drag and no swipe, so only SwipeCallback rows reach
        // onChildDraw and its cast holds.
        return holder instanceof WeSwipeHelper.SwipeCallback ? makeMovementFlags(0, direction) : 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
    }

    /** Never reached, nor the fling speed below, so a row is only slid, never swiped away. */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder holder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        WeSwipeHelper.SwipeCallback row = (WeSwipeHelper.SwipeCallback) holder;
        float width = row.getSwipeWidth();
        // dX is clamped to plus or minus the width: with width 200, a drag of -350 draws at -200.
        float x = Math.max(-width, Math.min(width, dX));
        float shown = row.getSlideView().getTranslationX();
        // This runs once the row is released, while ItemTouchHelper animates dX back to 0. Past
        // half, or already fully open, the slide view is pinned at full width on its current side.
        // With width 200 released at -130, shown is -130, so x becomes -200, and it stays there on
        // later frames as dX shrinks.
        if (!isCurrentlyActive && (Math.abs(x) >= width / 2 || Math.abs(shown) == width)) {
            x = Math.signum(shown) * width; // let go past half of it: held open
        }
        // super.onChildDraw is not called, so the row's own view never moves; only the slide view
        // does.
        row.getSlideView().setTranslationX(x);
    }
}
