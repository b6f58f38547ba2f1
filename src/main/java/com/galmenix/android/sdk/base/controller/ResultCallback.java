package com.galmenix.android.sdk.base.controller;

/**
 * Outcome of a data controller's request: success, or the error message.
 */
public interface ResultCallback {
    void onResult(boolean success, String msg);
}
