/*
 * Fetches the current agreement by posting the caller's parameters to the protocol path, and
 * decodes the reply as an HHModel wrapping a ProtocolResult.
 */
package com.galmenix.android.sdk.module.protocol.data;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.module.protocol.entity.ProtocolResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ProtocolRequest extends BaseRequest {
    public ProtocolRequest(HashMap<String, Object> params) {
        super(params, null);
    }

    @Override
    public String getPath() {
        return "/protocol/get";
    }

    @Override
    public Type getResponseType() {
        // The anonymous TypeToken keeps the generic type for Gson.
        return new TypeToken<HHModel<ProtocolResult>>() {
        }.getType();
    }
}
