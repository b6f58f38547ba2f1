/*
 * Reads the current order from CallManager and logs into V2TIMManager with the order's userId and
 * userSig; with no order it does nothing. The outcome arrives later: on success the user id goes
 * to f.c, and on failure the code and description go to f.b.
 */
package com.galmenix.android.sdk.tim;

import android.app.Activity;

import com.b.a.f;
import com.galmenix.android.sdk.model.HHCallInfo;
import com.galmenix.android.sdk.module.call.CallManager;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

/** Logs the user back into IM with the account of the call in progress. */
public class TimLoginHelper {
    /**
     * Created once when the class loads, so getInstance always returns the same object.
     */
    private static final TimLoginHelper INSTANCE = new TimLoginHelper();

    public static TimLoginHelper getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        HHCallInfo order = CallManager.getInstance().getOrder();
        if (order == null) return;
        V2TIMManager.getInstance().login(order.userId, order.userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                f.c("tim login " + order.userId);
            }

            @Override
            public void onError(int code, String desc) {
                f.b("tim login error:" + code + " " + desc);
            }
        });
    }
}
