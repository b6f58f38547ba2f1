/*
 * Writes one info line under the CallTracker tag for each call step, adding the order id and the
 * hang-up mode where they are given; nothing is stored.
 */
package com.galmenix.android.sdk.track;

import android.util.Log;

/** Records the steps of a call in the log. */
public class CallTracker {
    private static final String TAG = "CallTracker";

    public static void onCallCreate(String orderId) {
        Log.i(TAG, "create " + orderId);
    }

    public static void onCallAccept() {
        Log.i(TAG, "accept");
    }

    public static void onCallHangUp(String orderId, int mode) {
        Log.i(TAG, "hang up " + orderId + " mode " + mode);
    }

    public static void onCallFinish() {
        Log.i(TAG, "finish");
    }
}
