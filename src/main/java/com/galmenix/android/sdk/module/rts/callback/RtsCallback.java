/*
 * Gives the whiteboard the call screen's content and remote views, and notices when drawing starts
 * or stops.
 */
package com.galmenix.android.sdk.module.rts.callback;

import android.view.View;

/** What the whiteboard asks of the 1:1 call screen. */
public interface RtsCallback {
    View getContentView();

    void onStart();

    void onStop();

    View getRemoteView();
}
