/*
 * Groups the callbacks between the whiteboard and its call screen under one namespace interface.
 */
package com.galmenix.android.sdk.module.rts;

import android.view.View;

public interface RtsContract {
    /** What the whiteboard asks of the multi-party call screen. */
    interface RtsCallback {
        View getChatView();

        void onRequestHangUp();

        void onRtsClose();

        View getRemoteUserView();
    }
}
