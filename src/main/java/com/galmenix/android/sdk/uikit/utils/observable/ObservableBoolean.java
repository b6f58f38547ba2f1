/*
 * A serializable boolean box read and written through get and set; it holds false until set and
 * notifies no one of changes.
 */
package com.galmenix.android.sdk.uikit.utils.observable;

import java.io.Serializable;

public class ObservableBoolean implements Serializable {
    private boolean value;

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
