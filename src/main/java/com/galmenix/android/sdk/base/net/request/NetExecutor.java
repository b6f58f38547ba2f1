package com.galmenix.android.sdk.base.net.request;

import android.content.Context;

import com.galmenix.android.sdk.base.net.RequestManager;
import com.galmenix.android.sdk.base.net.ResultRequest;
import com.galmenix.android.sdk.base.net.volley.Response;

public class NetExecutor {
    /** errorListener may be null: a failure is then dropped. */
    public static <T> void execute(Context context, BaseRequest request, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        RequestManager.getInstance(context).addRequest(new ResultRequest<>(request, listener,
                error -> {
                    if (errorListener != null) errorListener.onErrorResponse(error);
                }));
    }
}
