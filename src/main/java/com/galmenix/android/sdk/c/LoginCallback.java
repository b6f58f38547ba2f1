package com.galmenix.android.sdk.c;

/**
 * The outcome of HHDoctor.login: onSuccess() on success, onError(message) on failure.
 */
public interface LoginCallback {
    void onSuccess();

    void onError(String message);
}
