/*
 * Wraps Gson to turn objects into JSON strings, parse JSON strings into a given type and test
 * whether a string parses as JSON, using a new Gson instance on each call.
 */
package com.obdarex.common.net;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.obdarex.common.util.Logger;

import java.lang.reflect.Type;

public class JsonUtil {

    private static final String TAG = "JsonUtil";

    /**
     * Returns null instead of throwing when serialization fails, after logging the error.
     */
    public static String toJson(Object object) {
        String result = null;
        try {
            Gson gson = new Gson();
            result = gson.toJson(object);
        } catch (Exception e) {
            Logger.logError(TAG, "object tojson error > " + e);
        }
        return result;
    }

    /**
     * Parse errors are not caught here and reach the caller.
     */
    public static <T> T fromJson(String json, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    /**
     * @param jsonStr
     * @return 是否是一个有效的json字符串
     */
    public static boolean isValidJson(String jsonStr) {
        boolean result = false;
        // Null and empty strings count as invalid without being parsed.
        if(TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        try {
            new JsonParser().parse(jsonStr);
            result = true;
        } catch (JsonParseException ex) {
            result = false;
        }
        return result;
    }



}
