package com.galmenix.android.sdk.c;

import com.galmenix.android.sdk.model.HHCallInfo;

/**
 * The events of a call that HHDoctor.call started. a(String) is a call that could not start or
 * failed, with its reason; the other events belong to the call screens.
 */
public interface a_2 {
    void a();

    void b();

    void c();

    void d();

    void e();

    void f();

    void g();

    void a(int code);

    void a(String message);

    void b(String message);

    void a(HHCallInfo info);
}
