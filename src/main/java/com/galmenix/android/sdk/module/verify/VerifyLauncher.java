/*
 * launch() fetches the user's real-name record with RealNameRequest, then branches on
 * CallDataHelper.needVerify. A user who needs verification is sent to HHBrowserAct with extras
 * carrying the face-check flag, the service type and the fetched user. Anyone else is called
 * directly through HHCall. A request error appears in a LoadingDialog.
 */
package com.galmenix.android.sdk.module.verify;

import android.content.Context;
import android.content.Intent;

import com.galmenix.android.sdk.base.net.NetErrorHelper;
import com.galmenix.android.sdk.base.net.request.NetExecutor;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.browser.HHBrowserAct;
import com.galmenix.android.sdk.module.call.HHCall;
import com.galmenix.android.sdk.module.call.data.CallDataHelper;
import com.galmenix.android.sdk.module.drug.rx.request.RealNameRequest;
import com.galmenix.android.sdk.uikit.widget.LoadingDialog;

/**
 * Starts a service for a user: a user who still has to prove who they are goes to face
 * verification first, anyone else to the call.
 */
public class VerifyLauncher {
    public static void launch(Context context, String serviceType, String userToken) {
        NetExecutor.execute(context, new RealNameRequest(userToken),
                (HHUserPro user) -> {
                    if (CallDataHelper.needVerify(user)) {
                        // These extra keys must match the ones the receiving screen reads, and the
                        // user object travels whole in the intent.
                        Intent intent = new Intent(context, HHBrowserAct.class)
                                .putExtra("hh.call.face.verify", true)
                                .putExtra("next.call.service.type", serviceType)
                                .putExtra("next.call.user", user);
                        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
                        // non-activity context such as the application.
                        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // The call uses the caller's userToken, not a token taken from the fetched
                        // user.
                        HHCall.create(context).setUserToken(userToken).call(serviceType);
                    }
                },
                error -> new LoadingDialog().showError(context, NetErrorHelper.getErrorMessage(context, error)));
    }
}
