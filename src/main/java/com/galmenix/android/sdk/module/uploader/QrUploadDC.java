/*
 * Fetches the QR code for an order from the server. get puts the order id into a one-entry
 * parameter map, builds a GetQrCodeRequest and passes it with the caller's callback to the
 * inherited request method. The request targets /order/getQrCode and asks for the body to be
 * parsed as an HHModel holding a QrCode.
 */
package com.galmenix.android.sdk.module.uploader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.utils.MapUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class QrUploadDC extends HHDataController<QrCode>{

    public QrUploadDC(Context context) {
        super(context);
    }

    public void get(String orderId, ResultCallback callback) {
        request(new GetQrCodeRequest(MapUtils.of("orderId", orderId)), callback);
    }

    public static class GetQrCodeRequest extends BaseRequest {

        GetQrCodeRequest(HashMap<String, Object> params) {
            super(params, null);
        }

        @Override
        public Type getResponseType() {
            // The anonymous TypeToken subclass keeps the generic argument, so the full
            // HHModel<QrCode> type is still known at runtime despite erasure.
            return new TypeToken<HHModel<QrCode>>(){}.getType();
        }

        @Override
        public String getPath() {
            return "/order/getQrCode";
        }
    }
}
