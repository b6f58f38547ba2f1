/*
 * Two outcomes, one per media kind: photos arrive as in-memory bitmaps, recordings as file paths.
 */
package com.obdarex.cameralib.listener;

import android.graphics.Bitmap;

/** Told of a taken photo (its bitmap) or a finished recording (its file), with the camera orientation. */
public interface SaveCallback {
    void onImageSaved(Bitmap bitmap, int orientation);

    void onPathSaved(String path, int orientation);
}
