/*
 * Asks the server for the status of a call order. roomCheck builds the form parameters, wraps them
 * in the nested request type and hands it to the inherited request method, which reports back
 * through the supplied callback. The request picks the test or production base address from the
 * debug flag. It declares that the response is parsed as an HHModel wrapping a CheckRoomResult,
 * whose userStatus and orderStatus strings can be compared with the calling and hangup constants.
 */
package com.galmenix.android.sdk.module.home.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.AppConfig;
import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.base.utils.MapUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public class CheckRoomInDc extends HHDataController<CheckRoomInDc.CheckRoomResult> {

    public CheckRoomInDc(Context context) {
        super(context);
    }

    public static final String CALLING = "calling";

    public static final String HANGUP = "hangup";

    public static class CheckRoomResult implements Serializable {
        public String userStatus;
        public String orderStatus;
        public static final String Calling = "calling";
    }

    private static class QueryOrderStatusRequest extends BaseRequest {
        @Override
        public String getBaseUrl() {
            // AppConfig.isDebug is read on each call, so changing it changes the host of later
            // requests.
            return AppConfig.isDebug ? AppConfig.wmpTestUrl : AppConfig.wmpUrl;
        }

        QueryOrderStatusRequest(HashMap<String, Object> params) {
            super(params, null);
        }

        @Override
        public String getPath() {
            return "/wmp/trtc/queryOrderStatus";
        }

        @Override
        public Type getResponseType() {
            // The anonymous TypeToken subclass keeps the generic argument, so the parser receives
            // HHModel<CheckRoomResult> rather than a raw HHModel.
            return new TypeToken<HHModel<CheckRoomResult>>() {
            }.getType();
        }
    }

    public void roomCheck(String sdkProductId, String famOrderId, ResultCallback cb) {
        // A null or empty order id is sent as an empty string, so the value put in the map is
        // never null.
        String orderId = "";
        if (!TextUtils.isEmpty(famOrderId))
            orderId = famOrderId;
        // The user token is read from UserManager at call time, and lock is always sent as 0.
        HashMap<String, Object> params = MapUtils.of("sdkProductId", sdkProductId, "userToken",
                UserManager.getUserToken(mContext), "famOrderId", orderId, "lock", 0);
        request(new QueryOrderStatusRequest(params), cb);
    }

}
