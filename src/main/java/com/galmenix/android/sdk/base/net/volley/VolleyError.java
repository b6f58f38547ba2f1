package com.galmenix.android.sdk.base.net.volley;

public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }
}
