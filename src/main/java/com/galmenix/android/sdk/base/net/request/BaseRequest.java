package com.galmenix.android.sdk.base.net.request;

import com.galmenix.android.sdk.base.model.HHEmptyModel;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.config.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * One call to the SDK server: getBaseUrl() + getPath(), posted with params as a JSON body unless a
 * subclass sets body itself. The reply is parsed with getResponseType().
 */
public abstract class BaseRequest {
    protected final HashMap<String, Object> params;
    protected final HashMap<String, Object> headers;
    protected byte[] body;

    public BaseRequest(HashMap<String, Object> params, HashMap<String, Object> headers) {
        this.params = params == null ? new HashMap<>() : params;
        this.headers = headers == null ? new HashMap<>() : headers;
    }

    public abstract String getPath();

    public Type getResponseType() {
        return new TypeToken<HHModel<HHEmptyModel>>() {
        }.getType();
    }

    public String getBaseUrl() {
        return AppConfig.serverUrl;
    }

    /** True for requests sent without the login token (before or outside a login). */
    public boolean isLoginSkipped() {
        return false;
    }

    public HashMap<String, Object> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body != null ? body : new Gson().toJson(params).getBytes(StandardCharsets.UTF_8);
    }
}
