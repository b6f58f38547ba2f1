/*
 * Handles files in the hh_photos folder of the app cache: save writes a bitmap there as a JPEG,
 * and release empties the folder. isVideo tells video paths apart by their extension.
 */
package com.galmenix.android.sdk.uikit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {
    public static boolean isVideo(String path) {
        if (path == null) return false;
        String p = path.toLowerCase();
        // The check ignores case, so VIDEO.MP4 counts; a null path never does.
        return p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".mov");
    }

    /** Writes the bitmap as a JPEG under the cache's photo folder; returns its path, or null. */
    public static String save(Context context, Bitmap bitmap, String name) {
        File dir = new File(context.getCacheDir(), "hh_photos");
        File file = new File(dir, name);
        // The folder is made on demand, and a file with the same name is overwritten.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes the photos saved during a call. */
    public static void release(Context context) {
        File[] files = new File(context.getCacheDir(), "hh_photos").listFiles();
        // Deletes only files directly inside the folder; listFiles gives null when the folder is
        // missing.
        if (files != null) for (File file : files) file.delete();
    }
}
