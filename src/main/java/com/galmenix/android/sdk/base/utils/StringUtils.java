package com.galmenix.android.sdk.base.utils;

import android.net.Uri;

import java.util.Map;

public class StringUtils {
    /** "a=1&b=2", each value URL-encoded when encode is true; null values are left out. */
    public static String toQueryString(Map<String, Object> params, boolean encode) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() == null) continue;
            if (query.length() > 0) query.append('&');
            String value = String.valueOf(e.getValue());
            query.append(e.getKey()).append('=').append(encode ? Uri.encode(value) : value);
        }
        return query.toString();
    }
}
