package com.galmenix.android.sdk.bridge;

public interface PayCallback {
    void startPay(String type, String title, String payload, String openType);
}
