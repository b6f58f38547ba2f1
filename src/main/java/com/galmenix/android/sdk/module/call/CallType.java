/*
 * Lists the service types a call can name, each paired with the code string that getCode returns.
 */
package com.galmenix.android.sdk.module.call;

public enum CallType {
    /** Any doctor on duty. */
    all("all");

    private final String code;

    CallType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
