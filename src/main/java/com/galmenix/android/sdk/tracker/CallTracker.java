/*
 * Shares its simple name with the CallTracker in the track package, so imports must name the right
 * package.
 */
package com.galmenix.android.sdk.tracker;

import android.app.Activity;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.widget.LoadingDialog;

public class CallTracker {
    /** No payment service is joined to this SDK, so a payment never goes through. */
    public static void startPay(Activity activity, String type, String title, String payload) {
        // Only the activity is read: it supplies the message string and the context for the toast.
        new LoadingDialog().showError(activity, activity.getString(R.string.hh_sdk_pay_unavailable));
    }
}
