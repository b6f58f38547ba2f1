/*
 * Builds the request that sends third-party account parameters and reads back a user token. The
 * parameters are turned into a JSON string, which is then placed as a string inside a second JSON
 * object with type json, so the body is nested JSON in UTF-8. With null params, or if
 * serialization fails, the body stays as the superclass set it.
 */
package com.galmenix.android.sdk.module.account;

import com.b.a.f;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public final class ThirdAccountConfig extends BaseRequest {
    public ThirdAccountConfig(HashMap<String, Object> params) {
        super(null,null);
        try {
            if(params==null)return;
            Gson gson = new Gson();
            String param = gson.toJson(params);
            // For params {a:1} the body becomes {"type":"json","jsonBody":"{\"a\":1}"}, with the
            // inner JSON escaped as a string.
            String third = gson.toJson(new ThirdData(param));
            if(third!=null){
                f.b("request json ---->" + third);
                body = third.getBytes("UTF-8");
            }
        } catch (Exception e) {
            f.b("ThirdAccountConfig init error:" + e.getMessage());
        }

    }

    @Override
    public Type getResponseType() {
        return new TypeToken<HHModel<ThirdCallback>>() {}.getType();
    }

    @Override
    public String getPath() {
        return "/api/user/thirdPart/getUserInfo";
    }

    private static final class ThirdData implements Serializable {
        public String type = "json";
        public String jsonBody;

        public ThirdData(String body) {
            jsonBody = body;
        }
    }

    public static final class ThirdCallback implements Serializable {
        String userToken;
    }
}
