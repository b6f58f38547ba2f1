/*
 * An indeterminate ProgressBar that starts invisible. start and stop only switch between visible
 * and invisible, so the view keeps its layout space while hidden.
 */
package com.galmenix.android.sdk.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Spinner shown while a call waits for the other side; hidden while stopped. */
public class WaitView extends ProgressBar {
    public WaitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setVisibility(INVISIBLE);
    }

    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(INVISIBLE);
    }
}
