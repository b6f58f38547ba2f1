/*
 * Draws a stroked circle that fills the view and, once startTick is called, a two-segment tick
 * inside it. startTick redraws at once, and the tick then stays.
 */
package com.galmenix.android.sdk.uikit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A green circle that gets a tick once startTick is called. */
public class HHCircleTickView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean ticked;

    public HHCircleTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.rgb(0x2E, 0xA0, 0x43));
    }

    public void startTick() {
        ticked = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 4 px margin keeps the 6 px stroke inside the view; a 100 by 100 view gets r = 46.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f - 4f;
        canvas.drawCircle(w / 2f, h / 2f, r, paint);
        if (ticked) {
            // The tick points are fractions of the view's width and height, so it scales with the
            // view: from 30% across down to 45%, then up to 72%.
            canvas.drawLine(w * 0.3f, h * 0.5f, w * 0.45f, h * 0.65f, paint);
            canvas.drawLine(w * 0.45f, h * 0.65f, w * 0.72f, h * 0.36f, paint);
        }
    }
}
