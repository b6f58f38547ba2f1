/*
 * Holds an order id and a command parsed from JSON with Gson; get returns an empty Body when
 * parsing throws, so callers get null fields instead of an exception.
 */
package com.galmenix.android.sdk.module.message;

import com.b.a.f;
import com.google.gson.Gson;

import java.io.Serializable;

public class Body implements Serializable {

    public String orderId;
    public String command;

    public static Body get(String json) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, Body.class);
        } catch (Exception e) {
            f.b("HH:Parser body json error:" + e.getLocalizedMessage());
        }
        return new Body();
    }
}
