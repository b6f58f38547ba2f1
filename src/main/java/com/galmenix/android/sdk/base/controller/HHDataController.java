package com.galmenix.android.sdk.base.controller;

import android.content.Context;

import com.galmenix.android.sdk.base.net.NetErrorHelper;
import com.galmenix.android.sdk.base.net.RequestManager;
import com.galmenix.android.sdk.base.net.ResultRequest;
import com.galmenix.android.sdk.base.net.request.BaseRequest;

/**
 * Runs a request and keeps its result in mData; the listener hears success or the error message.
 */
public class HHDataController<T> {
    protected Context mContext;
    public T mData;
    protected ResultCallback mNetListener;

    public HHDataController(Context context) {
        mContext = context;
    }

    protected void request(BaseRequest request, ResultCallback listener) {
        mNetListener = listener;
        RequestManager.getInstance(mContext).addRequest(new ResultRequest<T>(request,
                data -> {
                    mData = data;
                    if (listener != null) listener.onResult(true, null);
                },
                error -> {
                    if (listener != null) listener.onResult(false, NetErrorHelper.getErrorMessage(mContext, error));
                }));
    }
}
