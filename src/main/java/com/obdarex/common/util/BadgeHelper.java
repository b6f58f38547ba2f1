/*
 * Sets the launcher badge number on Huawei devices by calling the Huawei launcher's content
 * provider; on other devices setBadgeCount does nothing.
 */
package com.obdarex.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class BadgeHelper {

  private static final String TAG = "BadgeHelper";

  public static void setBadgeCount(Context context, long unreadCount) {
    if (isHuaweiDevice()) {
      sendBadgeUpdate(context, unreadCount);
    }
  }

  /**
   * Matches when either the brand or the manufacturer equals "huawei", ignoring case.
   */
  public static boolean isHuaweiDevice() {
    return "huawei".equalsIgnoreCase(Build.BRAND)
        || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
  }

  private static void sendBadgeUpdate(Context context, long unreadCount) {
    try {
      String packageName = "com.obdarex.homecamera";
      String className = "com.obdarex.homecamera.activity.SplashActivity";
      Bundle extras = new Bundle();
      extras.putString("package", packageName);
      extras.putString("class", className);
      // The count is narrowed to int, so a value above Integer.MAX_VALUE wraps. Any exception from
      // the provider call is caught and only debug-logged.
      extras.putInt("badgenumber", (int) unreadCount);
      context.getContentResolver().call(
          Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null,
          extras);
      Logger.debug("清空消息完成");
    } catch (Exception e) {
      Logger.logDebug(TAG,"huawei badge exception: " + e.getLocalizedMessage());

    }
  }
}
