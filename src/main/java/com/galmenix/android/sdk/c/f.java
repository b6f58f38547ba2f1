package com.galmenix.android.sdk.c;

/**
 * The outcome of HHDoctor.login: a() on success, a(message) on failure.
 */
public interface f {
    void a();

    void a(String message);
}
