/*
 * One stroke of a doodle, which paints itself onto a given canvas.
 */
package com.galmenix.android.sdk.module.rts.doodle.shape;

import android.graphics.Canvas;

public interface DoodleStroke {
    void draw(Canvas canvas);
}
