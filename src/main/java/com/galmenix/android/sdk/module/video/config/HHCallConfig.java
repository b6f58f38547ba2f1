/*
 * A call's configuration, seen through the one mode value it exposes.
 */
package com.galmenix.android.sdk.module.video.config;

public interface HHCallConfig {
    /** The media engine's mode, reported with a hang-up. */
    int getCallMode();
}
