/*
 * Draws a white stroked V-shaped chevron. The size given to the constructor makes the view size
 * wide and size/2 tall, with a stroke width of size/15, and onDraw joins three points inset by the
 * stroke width.
 */
package com.obdarex.cameralib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class ReturnButton extends View {

    private Paint paint;
    Path path;
    private float strokeWidth;
    private int viewSize;
    private int centerX;
    private int centerY;


    public ReturnButton(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets up the paint, path and geometry that onMeasure and onDraw use.
     */
    public ReturnButton(Context context, int size) {
        this(context);
        this.viewSize = size;
        centerX = size / 2;
        centerY = size / 2;
        strokeWidth = size / 15f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);//空心
        paint.setStrokeWidth(strokeWidth);
        path = new Path();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always reports size by size/2.
        setMeasuredDimension(viewSize, viewSize / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Points are inset by the stroke width so the line isn't clipped. For example, size 60
        // gives stroke 4 and a path from (4, 2) to (30, 28) to (56, 2).
        path.moveTo(strokeWidth, strokeWidth / 2);
        path.lineTo(centerX, centerY - strokeWidth / 2);
        path.lineTo(viewSize - strokeWidth, strokeWidth / 2);

        canvas.drawPath(path, paint);
    }

}
