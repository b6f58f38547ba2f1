/*
 * Reports a dialog's outcome as a single agreed flag.
 */
package com.galmenix.android.sdk.module.protocol.widget;

public interface DialogResultListener {
    void onResult(boolean agreed);
}
