/*
 * A dismiss callback whose default does nothing, so implementers override it only when they need
 * it.
 */
package com.galmenix.android.sdk.module.video.comment;

public interface BottomDialogListener {
    default void onDismiss() {
    }
}
