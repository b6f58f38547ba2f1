/*
 * No arguments: each side button needs its own listener instance.
 */
package com.obdarex.cameralib.listener;

/** Told that a side button of the capture bar was tapped. */
public interface ClickListener {
    void onClick();
}
