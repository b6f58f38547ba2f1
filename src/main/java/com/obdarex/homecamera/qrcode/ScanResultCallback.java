/*
 * A generic two-way callback: onSuccess carries the typed result, and onError carries a numeric
 * code with its message.
 */
package com.obdarex.homecamera.qrcode;

/**
 * The outcome of a scan or of another one-off task: its result, or an error code and message.
 */
public interface ScanResultCallback<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
