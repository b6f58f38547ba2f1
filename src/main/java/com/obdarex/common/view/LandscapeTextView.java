/*
 * Shows its text turned a quarter turn clockwise. onMeasure lets the normal TextView measure,
 * keeps those sizes and reports them swapped; onDraw then lets the parent draw with a transparent
 * text color and draws the text itself on the rotated canvas with a StaticLayout.
 */
package com.obdarex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 竖形textView
 */
public class LandscapeTextView extends AppCompatTextView {

  private Rect textBounds = new Rect();
  private int currentTextColor;
  /**
   * Sizes from the unswapped measurement; onDraw reads them, so they are zero until the first
   * measure.
   */
  int measuredWidth = 0;
  int measuredHeight = 0;
  TextPaint textPaint = new TextPaint();

  public LandscapeTextView(Context context) {
    super(context);
  }

  public LandscapeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LandscapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onDraw(Canvas canvas) {

    currentTextColor = getCurrentTextColor();
    // The parent draws everything except visible text; the real color is restored right after, so
    // getCurrentTextColor stays correct for the next draw.
    setTextColor(Color.TRANSPARENT);

    super.onDraw(canvas);

    setTextColor(currentTextColor);

    // Shifting by the unrotated height, which is now the view's width, and then rotating 90
    // degrees puts the text's top edge along the right side.
    canvas.translate(measuredHeight, 0);
    canvas.rotate(90);
    String text = getText().toString();
    textPaint.setColor(currentTextColor);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setTextSize(getTextSize());

    StaticLayout staticLayout = new StaticLayout(text, textPaint, measuredWidth +  10,
        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    staticLayout.draw(canvas);

  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    measuredWidth = getMeasuredWidth();
    measuredHeight = getMeasuredHeight();
    setMeasuredDimension(measuredHeight, measuredWidth);
  }
}
