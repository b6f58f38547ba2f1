package com.galmenix.android.sdk.base.net;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.net.volley.Response;
import com.galmenix.android.sdk.base.net.volley.VolleyError;
import com.google.gson.Gson;

/**
 * A request with its listeners: the reply's data goes to listener when its status is 200, else its
 * message goes to errorListener.
 */
public class ResultRequest<T> {
    final BaseRequest request;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;

    public ResultRequest(BaseRequest request, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.request = request;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    void deliver(String json) {
        HHModel<T> model;
        try {
            model = new Gson().fromJson(json, request.getResponseType());
        } catch (Exception e) {
            deliverError(new VolleyError(e.getMessage()));
            return;
        }
        if (model == null) {
            deliverError(new VolleyError(null));
        } else if (model.status != 200) {
            deliverError(new VolleyError(model.message));
        } else if (listener != null) {
            listener.onResponse(model.data);
        }
    }

    void deliverError(VolleyError error) {
        if (errorListener != null) errorListener.onErrorResponse(error);
    }
}
