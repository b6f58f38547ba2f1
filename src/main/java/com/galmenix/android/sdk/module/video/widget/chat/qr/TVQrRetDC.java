/*
 * Sends one request to the /tv/finishQr path, with the user token from UserManager as its only
 * parameter. HHDataController's request hands the reply to the caller's ResultCallback. QrRequest
 * tells the parser to read the reply as an HHModel wrapping TVQrResultData, the type this
 * controller is declared with.
 */
package com.galmenix.android.sdk.module.video.widget.chat.qr;

import android.content.Context;

import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.base.utils.MapUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/** The QR code a TV shows after a call, for the user to carry on from a phone. */
public class TVQrRetDC extends HHDataController<TVQrResultData> {
    public TVQrRetDC(Context context) {
        super(context);
    }

    public void getQr(ResultCallback callback) {
        request(new QrRequest(MapUtils.of("userToken", UserManager.getUserToken(mContext))), callback);
    }

    private static class QrRequest extends BaseRequest {
        QrRequest(HashMap<String, Object> params) {
            // The second argument to BaseRequest is always null here.
            super(params, null);
        }

        @Override
        public String getPath() {
            return "/tv/finishQr";
        }

        @Override
        public Type getResponseType() {
            // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson can
            // parse the nested HHModel<TVQrResultData>.
            return new TypeToken<HHModel<TVQrResultData>>() {
            }.getType();
        }
    }
}
