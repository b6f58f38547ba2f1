/*
 * Turns camera output into gallery files. Frames are scaled and then turned or cropped into new
 * bitmaps, and savePhoto writes a JPEG to public DCIM storage and returns its path. scanImage or
 * scanVideo then hands that path to the media scanner so gallery apps can list it. Null input
 * gives null or an empty path instead of an exception, and a write error is logged and also
 * reported as an empty path.
 */
package com.obdarex.cameralib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.obdarex.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves, shapes and announces the photos and videos the camera takes. */
public class MediaFileUtils {
    private static final String SAVE_DIR = "sampleapp/photos";

    /** Writes the bitmap as JPEG under DCIM/sampleapp/photos; gives its path, or "" when nothing was written. */
    public static String savePhoto(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return "";
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), SAVE_DIR);
        dir.mkdirs();
        File file = new File(dir, name);
        // An existing file with the same name is overwritten, since FileOutputStream truncates it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.printException(e);
            return "";
        }
        return file.getAbsolutePath();
    }

    public static void scanImage(Context context, String path) {
        // With a null callback there is no notice when the scan finishes, so the caller cannot
        // tell when the gallery shows the file.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
    }

    public static void scanVideo(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"video/mp4"}, null);
    }

    /** Scales the frame to width x height and turns it by the camera's orientation (degrees). */
    public static Bitmap rotateBitmap(Bitmap bitmap, int width, int height, int orientation) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The float casts keep fractions: 720 over 1080 gives 0.667, where integer division would
        // give 0. Scaling happens before rotation, so a 1920x1080 frame asked for 960x540 and
        // turned 90 comes out 540x960.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scales the frame to width x height and cuts the width x width square that starts top pixels down. */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height, int top) {
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int side = Math.min(width, height);
        // side is the shorter edge, so a frame wider than tall gives a height-sized square from y
        // 0. top is clamped into range: width 1080, height 1920 and top 2000 give side 1080 and y
        // 840, and a negative top gives 0.
        int y = Math.max(0, Math.min(top, height - side));
        return Bitmap.createBitmap(scaled, 0, y, side, side);
    }
}
