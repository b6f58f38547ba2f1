/*
 * Location and sizing helpers: a check that location services are on, which prompts the user to
 * enable them when they are off, plus small arithmetic functions that scale sizes, ratios and
 * durations.
 */
package com.obdarex.watch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Utils {
    /**
     * Shared formatter writing one decimal digit with US separators and truncating toward zero, so
     * 2.79 becomes 2.7 and -2.79 becomes -2.7.
     */
    private final static DecimalFormat decimalFormat;

    static {
        decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        decimalFormat.applyPattern("0.0");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
    }

    /**
     * Asks the user to turn on location so Bluetooth scanning works. Confirming opens the system
     * location source settings; cancelling just dismisses.
     */
    public static class LocationFeatureDialogFragment extends AppCompatDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("蓝牙扫描需要开启定位功能才能正常使用，是否开启？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", (dialog, which) -> openLocationSettings(dialog, which));
            return builder.create();
        }

        private void openLocationSettings(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS );
            getContext().startActivity(intent);
        }
    }

    /**
     * Before Android M this returns true without any check. Otherwise either the GPS or the
     * network provider being enabled counts as on. With both off, the prompt dialog is shown and
     * false is returned.
     */
    public static boolean checkLocationEnabled(FragmentActivity context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            LocationFeatureDialogFragment fragment = new LocationFeatureDialogFragment();
            fragment.show(context.getSupportFragmentManager(), null);
        }
        return gps || network;
    }

    /**
     * Example: dpi 160 and scale 1 give 160 * 0.78 = 124.8.
     */
    public static float computeScaledSize(float dpi, float scale) {
        return scale * 0.78f * dpi;
    }

    /**
     * Multiplies density by 0.415 when the flag is set and 0.413 otherwise, clamps the product to
     * 30..100 and returns it as a fraction in 0.3..1.0. Example: density 2 gives 0.83, raised to
     * 30, returning 0.3; density 200 with the flag set gives 83, returning 0.83.
     */
    public static float computeBarRatio(float density, boolean depends) {
        float value = 0;
        if (depends) {
            value = density * 0.415f;
        } else {
            value = density * 0.413f;
        }
        if (value < 30) {
            value = 30;
        }
        if (value > 100) {
            value = 100;
        }
        return value / 100;
    }

    /**
     * Treats baseValue as an amount per second: 500 ms with base 10 gives 5.
     */
    public static float scaleByMillis(int millis, float baseValue) {
        return baseValue * millis / 1000f;
    }
}
