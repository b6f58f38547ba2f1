package com.galmenix.android.sdk.module.account;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.user.UserExtension;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Logs in with the host's user token; the reply is the session and the user.
 */
public class LoginRequest extends BaseRequest {
    public LoginRequest(HashMap<String, Object> params) {
        super(params, null);
    }

    @Override
    public String getPath() {
        return "/login/sdkLogin";
    }

    @Override
    public Type getResponseType() {
        return new TypeToken<HHModel<UserExtension>>() {
        }.getType();
    }

    @Override
    public boolean isLoginSkipped() {
        return true;
    }
}
