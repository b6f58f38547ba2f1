// Stand-in for PictureSelector camerax's listener (see SimpleCameraX).
package com.luck.lib.camerax.listener;

import android.content.Context;

public interface OnSimpleXPermissionDeniedListener {
    void onDenied(Context context, String permission, int requestCode);
}
