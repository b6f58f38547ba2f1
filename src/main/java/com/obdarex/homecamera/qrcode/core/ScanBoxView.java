/*
 * Draws, in onDraw, a green square outline whose side is two thirds of the view's shorter side.
 * The square is centred horizontally and sits a third of the spare height from the top. The tip
 * text is drawn centred below it, one line per newline.
 */
package com.obdarex.homecamera.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The frame to hold a code in, over the camera preview, with the tip text under it.
 */
public class ScanBoxView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tipText = "将二维码放入框内，即可自动扫描";

    public ScanBoxView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        // Multiplying by scaledDensity makes the text 14sp, so it follows the user's font-size
        // setting.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        // Requests a redraw so the new text appears at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 1080x1920 view gives a side of 720, a left edge of 180 and a top of
        // (1920-720)/3 = 400.
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        float left = (getWidth() - side) / 2f, top = (getHeight() - side) / 3f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GREEN);
        canvas.drawRect(left, top, left + side, top + side, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The first baseline sits two text sizes below the box, and each further line moves down
        // another 1.5 text sizes.
        float y = top + side + paint.getTextSize() * 2;
        for (String line : tipText.split("\n")) {
            canvas.drawText(line, getWidth() / 2f, y, paint);
            y += paint.getTextSize() * 1.5f;
        }
    }
}
