/*
 * Requests the server settings with no parameters and decodes the reply as an HHModel wrapping a
 * RemoteConfig.
 */
package com.galmenix.android.sdk.module.remoteConfig;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RemoteConfigRequest extends BaseRequest {
    public RemoteConfigRequest() {
        super(null, null);
    }

    @Override
    public String getPath() {
        return "/config/remote";
    }

    @Override
    public Type getResponseType() {
        // The anonymous TypeToken keeps the generic type at runtime.
        return new TypeToken<HHModel<RemoteConfig>>() {
        }.getType();
    }
}
