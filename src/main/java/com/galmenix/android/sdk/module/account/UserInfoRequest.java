package com.galmenix.android.sdk.module.account;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.user.UserExtension;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * The logged-in account, as a UserExtension.
 */
public class UserInfoRequest extends BaseRequest {
    public UserInfoRequest() {
        this(null);
    }

    public UserInfoRequest(HashMap<String, Object> params) {
        super(params, null);
    }

    @Override
    public String getPath() {
        return "/user/getUserInfo";
    }

    @Override
    public Type getResponseType() {
        return new TypeToken<HHModel<UserExtension>>() {
        }.getType();
    }
}
