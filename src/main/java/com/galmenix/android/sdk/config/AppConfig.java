package com.galmenix.android.sdk.config;

import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * The SDK's settings, filled from HHSDKOptions by HHDoctor.init. serverUrl is the host of the
 * SDK's server and of its H5 pages.
 */
public class AppConfig {
    public static String serverUrl = "https://sdk.service.example";
    public static Context appContext;
    /** An ActivityInfo orientation; SCREEN_ORIENTATION_BEHIND leaves the screen's own. */
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
    public static boolean cameraOffByDefault;
    public static boolean hideLocalPreview;
    public static boolean showCameraTip;
    public static boolean showWatermarkImage;
    public static String watermark;
    /** In dp; below 0 the default size. */
    public static int qrCodeSize = -1;
    /** Consultations open the multi-party screen. */
    public static boolean enableMultiCall;
    /** A finished consultation asks for a rating. */
    public static boolean openEvaluation = true;
    static boolean test;
    static DeviceType deviceType = DeviceType.NORMAL;
    static String channelCode;

    public static boolean isTest() {
        return test;
    }

    /** "test" or "release": the server environment the documents and pages belong to. */
    public static String getEnvironment() {
        return test ? "test" : "release";
    }

    public static String getChannelCode() {
        return channelCode;
    }

    public static boolean isTv() {
        return deviceType == DeviceType.TV;
    }

    public static boolean isTvBox() {
        return deviceType == DeviceType.TV_BOX;
    }

    /** Called by HHDoctor.init. */
    public static void init(Context context, HHSDKOptions options) {
        appContext = context.getApplicationContext();
        test = options.dev;
        screenOrientation = options.mOrientation;
        cameraOffByDefault = !options.isOpenCamera;
        hideLocalPreview = options.isHiddenCamera;
        qrCodeSize = options.tvPhotoQrSize;
        enableMultiCall = options.enableMultiCall;
        openEvaluation = options.isOpenEvaluation;
        if (options.mDeviceType != null) deviceType = options.mDeviceType;
        FeatureConfig.showVip = options.enableVipInfo;
        FeatureConfig.showMedicRecord = options.enableMedical;
        FeatureConfig.showActivateCode = options.enableActivate;
        com.galmenix.android.sdk.base.AppConfig.isDebug = options.isDebug;
        com.galmenix.android.sdk.base.AppConfig.isTestEnvironment = options.dev;
        com.galmenix.android.sdk.base.AppConfig.isTestEnv = options.dev;
        com.galmenix.android.sdk.base.AppConfig.setSdkProductId(options.getSdkProductId());
    }
}
