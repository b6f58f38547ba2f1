package com.galmenix.android.sdk.config;

public class HHPushConfig {
}
