/*
 * Fetches a user's real-name state by sending the user token to the real-name read path. The reply
 * decodes as an HHModel wrapping an HHUserPro, the same profile type that CallDataHelper checks.
 */
package com.galmenix.android.sdk.module.drug.rx.request;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.utils.MapUtils;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * A user's real-name state, by their user token.
 */
public class RealNameRequest extends BaseRequest {
    public RealNameRequest(String userToken) {
        super(MapUtils.of("userToken", userToken), null);
    }

    @Override
    public String getPath() {
        return "/realName/get";
    }

    @Override
    public Type getResponseType() {
        // The anonymous subclass keeps the nested generic type from erasure.
        return new TypeToken<HHModel<HHUserPro>>() {
        }.getType();
    }
}
