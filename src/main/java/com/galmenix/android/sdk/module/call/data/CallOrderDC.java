/*
 * Creates a consultation order by sending the user token to the create-order path through the data
 * controller's request flow. The decoded call info goes to the caller's callback. CreateRequest
 * supplies the path and a Gson type, so the reply parses as an HHModel wrapping an HHCallInfo.
 */
package com.galmenix.android.sdk.module.call.data;

import android.content.Context;

import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.utils.MapUtils;
import com.galmenix.android.sdk.model.HHCallInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/** Creates a consultation order: the server picks the doctor and the call room. */
public class CallOrderDC extends HHDataController<HHCallInfo> {
    public CallOrderDC(Context context) {
        super(context);
    }

    public void create(String userToken, ResultCallback callback) {
        request(new CreateRequest(MapUtils.of("userToken", userToken)), callback);
    }

    private static class CreateRequest extends BaseRequest {
        CreateRequest(HashMap<String, Object> params) {
            super(params, null);
        }

        @Override
        public String getPath() {
            return "/call/createOrder";
        }

        @Override
        public Type getResponseType() {
            // The anonymous TypeToken subclass keeps the generic argument at runtime. A plain
            // class literal would lose HHCallInfo to erasure, and Gson could not build the nested
            // model.
            return new TypeToken<HHModel<HHCallInfo>>() {
            }.getType();
        }
    }
}
