/*
 * Triggers a reload of the user's info after the user's services change.
 */
package com.galmenix.android.sdk.module.home;

import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.module.account.InitUserDC;

public class HomeBus {
    /** After a purchase: the user's services changed, so the user is loaded again. */
    public static void notifyRefresh() {
        // Skipped while AppConfig.appContext is null; the null argument means no callback hears
        // the result.
        if (AppConfig.appContext != null) new InitUserDC(AppConfig.appContext).refreshUserInfo(null);
    }
}
