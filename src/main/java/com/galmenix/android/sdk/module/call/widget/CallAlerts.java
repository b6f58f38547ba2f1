/*
 * Builds the call flow's dialogs on the SDK dialog style. Single-button notices only dismiss. A
 * non-cancelable two-button choice sends its clicks to a CallDialogListener. The listener's
 * default methods route the first button to onConfirm and the second to onCancel, so an
 * implementer overrides either the button pair or the confirm and cancel pair.
 */
package com.galmenix.android.sdk.module.call.widget;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.account.HHUserPro;

/**
 * Two-button alerts of the call flow, and the prompts to complete a user's details first.
 */
public class CallAlerts {
    public static void setupProtocolTips(TextView view) {
        view.setText(R.string.hh_call_protocol_tips);
    }

    /** The user must complete their real name before this service. */
    public static void showUserInfo(Context context, HHUserPro user) {
        alert(context, R.string.hh_call_user_info_tips);
    }

    /** The user must complete their details (birthday, sex) first. */
    public static void showUserInfoFirst(Context context, HHUserPro user) {
        alert(context, R.string.hh_call_user_info_first_tips);
    }

    /**
     * The positive button has a null listener, so tapping it just closes the notice.
     */
    private static void alert(Context context, int message) {
        new AlertDialog.Builder(context, R.style.hh_sdk_dialog).setMessage(message)
                .setPositiveButton(R.string.hh_alert_i_known, null).show();
    }

    public static void show(Context context, int message, int firstButton, int secondButton, CallDialogListener listener) {
        // setCancelable(false) blocks the back key and outside taps, so the user can leave only
        // through one of the two buttons and their callbacks.
        new AlertDialog.Builder(context, R.style.hh_sdk_dialog).setMessage(message).setCancelable(false)
                .setPositiveButton(firstButton, (d, w) -> listener.onFirstButtonClick())
                .setNegativeButton(secondButton, (d, w) -> listener.onSecondButtonClick())
                .show();
    }

    /**
     * The first button is the confirming one; a listener overrides either pair of names.
     */
    public interface CallDialogListener {
        /**
         * Implementers that override this method bypass onConfirm for the first button.
         */
        default void onFirstButtonClick() {
            onConfirm();
        }

        default void onSecondButtonClick() {
            onCancel();
        }

        default void onConfirm() {
        }

        default void onCancel() {
        }
    }
}
