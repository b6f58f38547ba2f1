package com.galmenix.android.sdk.config;

/**
 * Which of the SDK's own screens and rows are offered.
 */
public class FeatureConfig {
    public static boolean showVip = true;
    public static boolean showMedicRecord = true;
    public static boolean showActivateCode = true;
    public static VipSetting vipSetting;

    public static class VipSetting {
        public boolean showBuy;
    }
}
