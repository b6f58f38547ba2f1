/*
 * Custom view that draws a battery gauge, either lying horizontally with its terminal on the right
 * or standing vertically with its terminal on top. Color, orientation and charge level come from
 * the Battery styleable attributes in the XML constructor. setPower and setColor can change them
 * later, and each asks for a redraw. Every drawing step takes its stroke width, fill extent and
 * terminal size from the size cached in onMeasure, at draw time.
 */
package com.obdarex.homecamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obdarex.homecamera.R;

/*
 *电池
 */

public class BatteryView extends View {
    /**
     * Measured size in pixels, refreshed on each onMeasure pass; both stay zero until the view has
     * been measured, and all drawing math is derived from them.
     */
    private int width;
    private int height;
    /**
     * 0 selects the horizontal layout in onDraw; any other value selects the vertical one.
     */
    private int style;
    /**
     * Charge level used as a percentage of the fill length; setPower replaces negative values with
     * 100.
     */
    private int power = 100;
    private int color;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 0 is the color (white by default), 1 the style (0 by
        // default), 2 the power (100 by default).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Battery);
        color = typedArray.getColor(0, Color.WHITE);
        style = typedArray.getInt(1, 0);
        power = typedArray.getInt(2, 100);
        // Before layout these calls return 0; the real size arrives in onMeasure.
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
        typedArray.recycle(); //回收

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (style == 0) {
            drawHorizontal(canvas);
        } else {
            drawVertical(canvas);
        }

    }

    /**
     * Stroke width is a twentieth of the width, and the outline stops one stroke width short of
     * the right edge to leave room for the terminal nub. Example with width 100, height 40 and
     * power 50: stroke is 5, the outline runs from x 2.5 to 92.5, and the fill spans x 5 to 45 and
     * y 5 to 35.
     */
    private void drawHorizontal(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        float strokeWidth = width / 20.0f; //描边宽度
        float borderStart = strokeWidth / 2.0f;
        paint.setStrokeWidth(strokeWidth);
        RectF borderRect = new RectF(borderStart, borderStart, width - strokeWidth - borderStart, height - borderStart);
        // The outline is painted gray, replacing the color set above.
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(borderRect, 2, 2, paint);

        //draw power rect
        paint.setStrokeWidth(0f);
        paint.setStyle(Paint.Style.FILL);
        float lastPowerX = (width - strokeWidth * 2) * power / 100f;
        RectF powerRect = new RectF(strokeWidth, strokeWidth, lastPowerX, height - strokeWidth);
        // Levels below 30 fill red; every level from 30 up fills green.
        if (power < 30) {
            paint.setColor(Color.RED);
        }
        if (power >= 30 && power < 50) {
            paint.setColor(Color.GREEN);
        }
        if (power >= 50) {
            paint.setColor(Color.GREEN);
        }
        canvas.drawRoundRect(powerRect, 2, 2, paint);
        //draw small from
        RectF smallRect = new RectF(width - strokeWidth, height * 0.25f, width, height * 0.75f);
        paint.setColor(Color.BLACK);
        canvas.drawRect(smallRect, paint);


    }

    /**
     * Stroke is a twentieth of the height, and smallWidth, the stroke rounded to whole pixels, is
     * reserved at the top for the terminal cap. The fill grows from the bottom and signHeight is
     * the empty part above it. Example with height 100 and power 60: stroke 5, smallWidth 5,
     * signHeight = 90 * 40 / 100 = 36, so the fill spans y 46 to 95.
     */
    private void drawVertical(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        float strokeWidth = height / 20.0f; //描边宽度
        float borderStart = strokeWidth / 2.0f;
        paint.setStrokeWidth(strokeWidth);
        int smallWidth = (int) (strokeWidth + 0.5f);
        RectF borderRect = new RectF(borderStart, smallWidth + borderStart, width - borderStart, height - borderStart);
        canvas.drawRect(borderRect, paint);

        //draw power rect
        paint.setStrokeWidth(0f);
        float signHeight = (height - smallWidth - strokeWidth) * (100 - power) / 100f;
        RectF powerRect = new RectF(strokeWidth, smallWidth + strokeWidth + signHeight, width - strokeWidth, height - strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        // Fill and cap keep the paint color set from the color field at the start of this method.
        canvas.drawRect(powerRect, paint);
        //draw small from
        RectF smallRect = new RectF(width / 4f, 0, width * 0.75f, smallWidth);
        canvas.drawRect(smallRect, paint);
    }

    /**
     * Negative levels are replaced with 100; other values, including ones above 100, are stored as
     * given before the redraw.
     */
    public void setPower(int power) {
        this.power = power;
        if (this.power < 0) {
            this.power = 100;
        }
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }


    public int getPower() {
        return power;
    }
}
