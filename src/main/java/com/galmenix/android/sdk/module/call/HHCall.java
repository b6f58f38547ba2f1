/*
 * Builds a call request from a context, a user token and a listener, then hands them to the shared
 * CallManager to start the call. Create an instance with create and set the token and listener in
 * any order. Each setter returns this, so the calls chain and call comes last.
 */
package com.galmenix.android.sdk.module.call;

import android.content.Context;

import com.galmenix.android.sdk.c.CallListener;

/**
 * Starts a video consultation of a service type for a user (the logged-in user by default), through
 * the call manager.
 */
public class HHCall {
    private final Context context;
    /**
     * Stays null until setUserToken runs and is passed to the call manager unchanged.
     */
    private String userToken;
    private CallListener listener;

    private HHCall(Context context) {
        this.context = context;
    }

    public static HHCall create(Context context) {
        return new HHCall(context);
    }

    public HHCall setUserToken(String userToken) {
        this.userToken = userToken;
        return this;
    }

    public HHCall setListener(CallListener listener) {
        this.listener = listener;
        return this;
    }

    public void call(String callType) {
        CallManager.getInstance().call(context, userToken, listener);
    }
}
