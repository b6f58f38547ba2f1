/*
 * Keeps the whiteboard's started flag and guards start and release, so each fires its callbacks at
 * most once per cycle. Each constructor sets one of the two callback types, and the other stays
 * null and is skipped.
 */
package com.galmenix.android.sdk.module.rts;

import android.app.Activity;

import com.galmenix.android.sdk.module.rts.callback.RtsCallback;

/**
 * The doctor's whiteboard over a call. It starts only once the call layer reports the whiteboard
 * ready, and tells its screen when it opens and closes.
 */
public class RtsController {
    private final Activity activity;
    private RtsCallback callback;
    private RtsContract.RtsCallback contract;
    private boolean enabled;
    private boolean started;
    private String orderId;

    public RtsController(Activity activity, RtsCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public RtsController(Activity activity, RtsContract.RtsCallback callback) {
        this.activity = activity;
        this.contract = callback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void start() {
        // Starts only after setEnabled(true) and a non-null order id, and never on a finishing
        // activity. A second start before release does nothing.
        if (!enabled || started || orderId == null || activity.isFinishing()) return;
        started = true;
        if (callback != null) callback.onStart();
    }

    public void release() {
        // A release before start, or a second release, does nothing; after a release, start can
        // run again.
        if (!started) return;
        started = false;
        if (callback != null) callback.onStop();
        if (contract != null) contract.onRtsClose();
    }
}
