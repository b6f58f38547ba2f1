// Stand-in for PictureSelector camerax's CameraImageEngine (see SimpleCameraX).
package com.luck.lib.camerax;

import android.content.Context;
import android.widget.ImageView;

public interface CameraImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
