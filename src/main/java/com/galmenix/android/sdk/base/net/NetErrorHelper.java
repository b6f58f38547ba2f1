package com.galmenix.android.sdk.base.net;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.net.volley.VolleyError;

public class NetErrorHelper {
    public static String getErrorMessage(Context context, VolleyError error) {
        if (error != null && !TextUtils.isEmpty(error.getMessage())) return error.getMessage();
        return context.getString(R.string.hh_net_error);
    }
}
