/*
 * request() sends the user token, service type and guardian flag to /face/verifyUrl through
 * NetExecutor, and the reply is decoded as an HHModel wrapping a FaceVerifyUrl. A returned URL is
 * opened with SDKRoute.browser. A failure is shown in a LoadingDialog error, with the message
 * NetErrorHelper derives from the error.
 */
package com.galmenix.android.sdk.module.verify;

import android.content.Context;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.NetErrorHelper;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.net.request.NetExecutor;
import com.galmenix.android.sdk.base.utils.MapUtils;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.uikit.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Asks the server for the face verification page of a user (or of their guardian) and opens it.
 */
public class FaceVerifyRequest {
    private final Context context;

    public FaceVerifyRequest(Context context) {
        this.context = context;
    }

    public void request(HHUserPro user, String serviceType, boolean guardian) {
        // A null user sends a null user token rather than failing before the request.
        NetExecutor.execute(context, new UrlRequest(user == null ? null : user.userToken, serviceType, guardian),
                (FaceVerifyUrl result) -> {
                    // A null result opens nothing and shows no error, so the user sees no response
                    // at all.
                    if (result != null) SDKRoute.browser(context, result.url);
                },
                error -> new LoadingDialog().showError(context, NetErrorHelper.getErrorMessage(context, error)));
    }

    /**
     * Receives the data part of the reply; only its url is used.
     */
    static class FaceVerifyUrl {
        String url;
    }

    static class UrlRequest extends BaseRequest {
        UrlRequest(String userToken, String serviceType, boolean guardian) {
            // The guardian flag goes into the parameters as a boolean, alongside the two strings.
            super(MapUtils.of("userToken", userToken, "serviceType", serviceType, "guardian", guardian), null);
        }

        @Override
        public String getPath() {
            return "/face/verifyUrl";
        }

        @Override
        public Type getResponseType() {
            // The anonymous TypeToken subclass keeps the generic type HHModel<FaceVerifyUrl> at
            // runtime, which a plain class literal would erase.
            return new TypeToken<HHModel<FaceVerifyUrl>>() {
            }.getType();
        }
    }
}
