package com.galmenix.android.sdk.uikit.utils;

public class BitmapSaver {
    public static boolean isVideo(String path) {
        if (path == null) return false;
        String p = path.toLowerCase();
        return p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".mov");
    }
}
