/*
 * Tells whether a user still needs real-name verification; a null user never does.
 */
package com.galmenix.android.sdk.module.call.data;

import com.galmenix.android.sdk.module.account.HHUserPro;

public class CallDataHelper {
    /** A user must prove who they are (real name) before a consultation. */
    public static boolean needVerify(HHUserPro user) {
        return user != null && !user.isRealName();
    }
}
