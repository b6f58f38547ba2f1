/*
 * Opens an e-prescription's url in the SDK router's browser, and does nothing when the data is
 * null or its url is null or empty.
 */
package com.galmenix.android.sdk.module.drug.ele;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.module.SDKRoute;

public class EleLauncher {
    /** Opens the e-prescription page in the SDK's browser. */
    public static void open(Context context, EleData data) {
        if (data != null && !TextUtils.isEmpty(data.url)) SDKRoute.browser(context, data.url);
    }
}
