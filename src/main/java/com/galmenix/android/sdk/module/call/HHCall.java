package com.galmenix.android.sdk.module.call;

import android.content.Context;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.c.a_2;

/**
 * Starts a video consultation of a service type for a user (the logged-in user by default). The
 * call screens come with the SDK's video module; without them a call ends at once, reported to the
 * listener as a call that could not start.
 */
public class HHCall {
    private final Context context;
    private String userToken;
    private a_2 listener;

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

    public HHCall setListener(a_2 listener) {
        this.listener = listener;
        return this;
    }

    public void call(String callType) {
        if (listener != null) listener.a(context.getString(R.string.hh_call_unavailable));
    }
}
