/*
 * Feeds every touch on the view to a scale detector and a gesture detector. A pinch changes the
 * zoom in ZoomState about the pinch focus, kept within the Settings' minimum and maximum. Drags
 * pan only while zoomed above the minimum, and taps, long presses and the end of a touch go to the
 * OnGestureListener. Each change only invalidates the view, so the view must draw from getState
 * itself. When a ViewPager is set, the controller tells it on every event whether it may
 * intercept, so paging and panning do not compete.
 */
package com.galmenix.android.sdk.uikit.widget.gesturesview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns a view's touches into zoom and pan of its ZoomState, within the settings' bounds, and
 * reports taps to its listener.
 */
public class GestureController {
    private final View view;
    private final Settings settings = new Settings();
    /**
     * Shared with the view's drawing through getState; animateStateTo copies a target into it
     * rather than replacing it.
     */
    private final ZoomState state = new ZoomState();
    private final GestureDetector detector;
    private final ScaleGestureDetector scaleDetector;
    private OnGestureListener listener;
    private ViewPager viewPager;

    public GestureController(View view) {
        this.view = view;
        detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (listener != null) listener.onDown(e);
                // Returning true from onDown lets the detector go on to report scrolls, taps and
                // long presses for this touch.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener != null && listener.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener != null && listener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener != null && listener.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) listener.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At or below the minimum zoom the drag is not consumed, which leaves it free for
                // a pager.
                if (!settings.enabled || state.getZoom() <= settings.minZoom) return false;
                // Scroll distances are the last position minus the current one, so they are
                // negated to move the content with the finger.
                state.translateBy(-dx, -dy);
                updateState();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (!settings.enabled) return false;
                float zoom = state.getZoom();
                // The target is clamped to the zoom range: at zoom 1.8 with a maximum of 2 and a
                // factor of 1.25, 2.25 is capped to 2, and zoomBy gets 2 / 1.8, about 1.11.
                float target = Math.max(settings.minZoom, Math.min(settings.maxZoom, zoom * d.getScaleFactor()));
                state.zoomBy(target / zoom, d.getFocusX(), d.getFocusY());
                updateState();
                return true;
            }
        });
    }

    public boolean onTouch(MotionEvent event) {
        // Both detectors see every event, the scale detector first, so a pinch and a drag can both
        // update during the same move.
        scaleDetector.onTouchEvent(event);
        detector.onTouchEvent(event);
        if (viewPager != null) {
            // a zoomed image keeps the drag; at its fitted size the pager turns the page
            viewPager.requestDisallowInterceptTouchEvent(state.getZoom() > settings.minZoom);
        }
        int action = event.getActionMasked();
        // Reported only after both detectors have handled the final event.
        if (listener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            listener.onUpOrCancel(event);
        }
        // Always consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public Settings getSettings() {
        return settings;
    }

    public ZoomState getState() {
        return state;
    }

    public void setOnGesturesListener(OnGestureListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /** States change at once, so nothing is ever left animating. */
    public boolean isAnimating() {
        return false;
    }

    /** The target states carry their own pivots, so there is nothing to keep. */
    public void setPivot(float x, float y) {
    }

    public void animateStateTo(ZoomState target) {
        state.set(target);
        updateState();
    }

    /** Draws the view in its current state. */
    public void updateState() {
        view.invalidate();
    }

    public class Settings {
        /**
         * Defaults: zoom from 1 to 2, with gestures on.
         */
        private float maxZoom = 2f, minZoom = 1f;
        private boolean enabled = true;

        public Settings setMaxZoom(float maxZoom) {
            this.maxZoom = maxZoom;
            return this;
        }

        public Settings setMinZoom(float minZoom) {
            this.minZoom = minZoom;
            return this;
        }

        /**
         * Disabling stops pinch and pan, but taps and long presses still reach the listener.
         */
        public void disableGestures() {
            enabled = false;
        }

        public void enableGestures() {
            enabled = true;
        }

        /**
         * Reads the view's current size, which is 0 before layout.
         */
        public int getViewportWidth() {
            return view.getWidth();
        }

        public int getViewportHeight() {
            return view.getHeight();
        }
    }

    public interface OnGestureListener {
        boolean onSingleTapUp(MotionEvent e);

        void onDown(MotionEvent e);

        boolean onSingleTapConfirmed(MotionEvent e);

        boolean onDoubleTap(MotionEvent e);

        void onUpOrCancel(MotionEvent e);

        void onLongPress(MotionEvent e);
    }
}
