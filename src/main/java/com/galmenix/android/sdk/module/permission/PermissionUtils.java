/*
 * Wraps AndroidX checks and requests for the runtime permissions the SDK uses. Each have method
 * returns true only when every listed permission is granted. Each ask method starts the system
 * prompt with its group's request code, and the answer arrives in the activity's
 * onRequestPermissionsResult. goPermissionSetting sends the user to the app's settings page
 * instead of prompting.
 */
package com.galmenix.android.sdk.module.permission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The SDK's runtime permissions. Request codes: media 10002, location 10003, camera and microphone
 * 10004.
 */
public class PermissionUtils {
    private static boolean granted(Context context, String... permissions) {
        for (String p : permissions) {
            // Stops at the first permission not granted; an empty list returns true.
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean haveLocation(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void askLocationPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10003);
    }

    public static boolean haveCamera(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static boolean haveReadSdcard(Context context) {
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean haveWriteSdCard(Context context) {
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void askMediaPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10002);
    }

    /** Camera and microphone, for a consultation. */
    public static boolean havePermission(Context context) {
        // Both must be granted, so a user who allowed only the camera still gets false.
        return granted(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    public static void askForPermissions(Activity activity) {
        // Both are asked in one prompt, and the result must be read per permission, since one can
        // be granted and the other denied.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 10004);
    }

    /** Opens the app's page in the system settings, where permissions are granted. */
    public static void goPermissionSetting(Activity activity) {
        // The package URI selects this app's details page in Settings.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
