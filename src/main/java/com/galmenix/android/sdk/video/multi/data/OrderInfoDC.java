/*
 * Fetches order details for a multi-party video call by sending the order id to the order info
 * endpoint and parsing the reply into a typed model. getOrderInfo wraps the id in a one-entry
 * parameter map and hands a private request to the inherited request method, which reports the
 * outcome to the callback.
 */
package com.galmenix.android.sdk.video.multi.data;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.utils.MapUtils;
import com.galmenix.android.sdk.video.multi.entity.MultiOrderInfo;

import java.lang.reflect.Type;
import java.util.HashMap;

public class OrderInfoDC extends HHDataController<MultiOrderInfo> {
    public OrderInfoDC(Context context) {
        super(context);
    }

    public void getOrderInfo(String orderId, ResultCallback callback) {
        request(new OrderInfoRequest(MapUtils.of("orderId", orderId)), callback);
    }

    private class OrderInfoRequest extends BaseRequest {
        OrderInfoRequest(HashMap<String, Object> params) {
            super(params, null);
        }

        @Override
        public String getPath() {
            return "/order/info";
        }

        @Override
        public Type getResponseType() {
            // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson can
            // parse the body as HHModel holding MultiOrderInfo instead of a raw type.
            return new TypeToken<HHModel<MultiOrderInfo>>() {
            }.getType();
        }
    }
}
