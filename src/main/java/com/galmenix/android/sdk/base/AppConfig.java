package com.galmenix.android.sdk.base;

/**
 * The product and host settings of the SDK's requests, filled by HHDoctor.init.
 */
public class AppConfig {
    public static boolean isDebug;
    public static boolean isTestEnvironment;
    public static boolean isTestEnv;
    /** Hosts of the call-room service, in the test and the live environment. */
    public static String wmpTestUrl = "https://test.service.example";
    public static String wmpUrl = "https://wmp.service.example";
    static String sdkProductId;
    /** Server time less local time, in ms; 0 until the server's clock was read. */
    static long timeDiff;

    public static String getSdkProductId() {
        return sdkProductId;
    }

    public static void setSdkProductId(String id) {
        sdkProductId = id;
    }

    public static void setTimeDiff(long diff) {
        timeDiff = diff;
    }
}
