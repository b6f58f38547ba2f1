/*
 * Reports whether the test environment is active by delegating to AppConfig.isTest().
 */
package com.galmenix.android.sdk.config;

public class NetEnvironmental {
    public static boolean isTest() {
        return AppConfig.isTest();
    }
}
