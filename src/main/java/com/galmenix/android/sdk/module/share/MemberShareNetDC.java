/*
 * Sends a card-sharing request. memberShareNet packs name, path, time stamp, the SDK product id
 * and the current user token into a parameter map and passes it with the caller's callback to the
 * controller's request method. The nested request type supplies the host, the path and the
 * expected response shape, an HHModel wrapping an empty model, so the reply carries nothing beyond
 * the wrapper's own fields.
 */
package com.galmenix.android.sdk.module.share;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.AppConfig;
import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.model.HHEmptyModel;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.base.utils.MapUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MemberShareNetDC  extends HHDataController<HHEmptyModel> {

    public MemberShareNetDC(Context context) {
        super(context);
    }

    public void memberShareNet(String name, String path,String timeStamp,ResultCallback cb) {
        HashMap<String, Object> params = MapUtils.of(
                "name", name,
                "path", path,
                "timeStamp",timeStamp,
                "sdkProductId",AppConfig.getSdkProductId());
        // The token is added after the map is built and is read from UserManager at call time.
        params.put("userToken", UserManager.getUserToken(mContext));
        request(new MemberShareRequest(params),cb);
    }

    private static class MemberShareRequest extends BaseRequest{

        MemberShareRequest(HashMap<String, Object> params){
            super(params,null);
        }

        @Override
        public String getBaseUrl() {
            // The host depends on AppConfig.isTestEnvironment, read each time the URL is
            // requested.
            return (AppConfig.isTestEnvironment) ?  "https://test.vendor.example" :"https://wmp.vendor.example";
        }

        @Override
        public Type getResponseType() {
            // The anonymous TypeToken subclass keeps the full generic type, so the parser can
            // build HHModel<HHEmptyModel> despite type erasure.
            return new TypeToken<HHModel<HHEmptyModel>>() {
            }.getType();
        }

        @Override
        public String getPath() {
            return "/wmp/wmp/shareWmpCard";
        }
    }
}
