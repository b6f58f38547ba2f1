/*
 * A listener with a single no-argument callback for a change.
 */
package com.obdarex.homecamera.util.slides;

public interface OnChangeListener {
    void onChanged();
}
