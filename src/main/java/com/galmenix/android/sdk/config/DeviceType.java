package com.galmenix.android.sdk.config;

public enum DeviceType {
    NORMAL, SOUND, TV, TV_BOX
}
