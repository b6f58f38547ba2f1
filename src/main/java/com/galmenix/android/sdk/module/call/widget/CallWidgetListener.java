package com.galmenix.android.sdk.module.call.widget;

import com.galmenix.android.sdk.c.CallListener;

/**
 * Hears the events of a call started from the member picker.
 */
public interface CallWidgetListener extends CallListener {
}
