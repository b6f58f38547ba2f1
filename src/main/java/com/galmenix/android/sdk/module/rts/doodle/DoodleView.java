/*
 * Custom view that paints a doodle in layers on each draw pass: first every finished stroke in the
 * history, then the stroke in progress, then an optional overlay on top.
 */
package com.galmenix.android.sdk.module.rts.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.b.a.f;
import com.galmenix.android.sdk.module.rts.doodle.shape.DoodleOverlay;
import com.galmenix.android.sdk.module.rts.doodle.shape.DoodleStroke;

public class DoodleView extends View {
    public DoodleView(Context context) {
        super(context);
        init();
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private DoodleHistory history = new DoodleHistory();
    private DoodleOverlay overlay;

    private void init() {
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        f.b("DoodleView:onDraw");
        // History is painted first so that the current stroke and the overlay land over it.
        drawHistory(canvas);
        // Exceptions from the current stroke or the overlay are caught so the frame still
        // completes with the history already painted.
        try {
            if (history.current != null) {
                history.current.draw(canvas);
            }
            if (overlay != null) {
                overlay.draw(canvas);
            }
        } catch (Exception e) {
            f.b("onDraw exception:" + e.getMessage());
        }
    }

    private void drawHistory(Canvas canvas) {
        try {
            // Returns quietly when there is no stroke list; strokes are drawn in list order, so
            // later ones cover earlier ones, and an exception skips the remaining strokes.
            if (history == null || history.strokes == null) return;
            for (DoodleStroke stroke : history.strokes) {
                stroke.draw(canvas);
            }
        } catch (Exception e) {
            f.b("drawHistory exception:" + e.getMessage());
        }
    }
}
