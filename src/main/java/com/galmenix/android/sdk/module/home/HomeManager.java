/*
 * Shared singleton that puts a confirm or cancel dialog in front of a service and passes only the
 * confirm choice to its caller.
 */
package com.galmenix.android.sdk.module.home;

import android.content.Context;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.call.widget.CallAlerts;

public class HomeManager {
    /**
     * Built once at class load, so getInstance needs no locking.
     */
    private static final HomeManager instance = new HomeManager();

    public static HomeManager getInstance() {
        return instance;
    }

    /** Asks the user to confirm before a service starts. */
    public void confirm(Context context, OnConfirmListener listener) {
        CallAlerts.show(context, R.string.hh_call_confirm, R.string.hh_alert_confirm_btn, R.string.hh_permission_cancel,
                new CallAlerts.CallDialogListener() {
                    // Only onConfirm is overridden, so cancel falls to the empty default and just
                    // closes the dialog.
                    @Override
                    public void onConfirm() {
                        listener.onConfirm();
                    }
                });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
