/*
 * Keeps the image's transform in one Matrix. zoomBy, translateBy and rotateTo add their change
 * after what the matrix already holds, so each one acts in screen coordinates about the given
 * pivot. getZoom and getRotation copy the matrix into a reused array and work out zoom and angle
 * from its scale-x and skew-y cells.
 */
package com.galmenix.android.sdk.uikit.widget.gesturesview;

import android.graphics.Matrix;

/**
 * An image's place on screen: a matrix of pan, zoom and rotation.
 */
public class ZoomState {
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];

    public ZoomState copy() {
        ZoomState state = new ZoomState();
        // Matrix.set copies the values, so the copy changes independently of this state.
        state.set(this);
        return state;
    }

    public void set(ZoomState other) {
        matrix.set(other.matrix);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /** Degrees, -180 to 180. */
    public float getRotation() {
        matrix.getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    /**
     * For an image scaled by 2 and turned 90 degrees, MSCALE_X is 0 and MSKEW_Y is 2, so this
     * gives hypot(0, 2) = 2 and getRotation gives atan2(2, 0) = 90.
     */
    public float getZoom() {
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public void rotateTo(float angle, float pivotX, float pivotY) {
        // Rotates by the difference from the current angle, so the target is absolute: at 90
        // degrees, rotateTo(30) posts a rotation of -60.
        matrix.postRotate(angle - getRotation(), pivotX, pivotY);
    }

    void zoomBy(float factor, float pivotX, float pivotY) {
        matrix.postScale(factor, factor, pivotX, pivotY);
    }

    void translateBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }
}
