/*
 * Lays out its drawable with FIT_CENTER and passes every touch event to a GestureController built
 * on this view. onDraw then applies the controller state's matrix on top of the fitted drawing, so
 * pan, zoom and rotation act on the image as fitted. PositionAnimator only collects position
 * listeners.
 */
package com.galmenix.android.sdk.uikit.widget.gesturesview.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.galmenix.android.sdk.uikit.widget.gesturesview.GestureController;

import java.util.ArrayList;
import java.util.List;

/**
 * An image that fits the view and can be zoomed, panned and rotated by its controller.
 */
public class GestureImageView extends AppCompatImageView {
    private final GestureController controller = new GestureController(this);
    private final PositionAnimator positionAnimator = new PositionAnimator();

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public GestureController getController() {
        return controller;
    }

    public PositionAnimator getPositionAnimator() {
        return positionAnimator;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The controller's return value decides whether this view consumes the gesture.
        return controller.onTouch(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The matrix is concatenated between save and restore, so it changes only this image's
        // drawing and not what the canvas draws after it.
        canvas.save();
        canvas.concat(controller.getState().getMatrix());
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Listeners of the image's opening (position 1) and closing (position 0) animation.
     */
    public static class PositionAnimator {
        /**
         * Listeners are kept in the order they are added, and one added twice is held twice.
         */
        private final List<PositionUpdateListener> listeners = new ArrayList<>();

        public void addPositionUpdateListener(PositionUpdateListener listener) {
            listeners.add(listener);
        }
    }

    public interface PositionUpdateListener {
        void onPositionUpdate(float position, boolean isLeaving);
    }
}
