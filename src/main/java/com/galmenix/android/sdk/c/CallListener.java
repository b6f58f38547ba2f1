package com.galmenix.android.sdk.c;

import com.galmenix.android.sdk.model.HHCallInfo;

/**
 * The events of a call that HHDoctor.call started. onCallFailed(String) is a call that could not
 * start or failed, with its reason; the other events belong to the call screens.
 */
public interface CallListener {
    void onAccepted();

    void onRinging();

    void c();

    void onCallEnded();

    void e();

    void onCallUnanswered();

    void g();

    void a(int code);

    void onCallFailed(String message);

    void b(String message);

    void onCallCreated(HHCallInfo info);
}
