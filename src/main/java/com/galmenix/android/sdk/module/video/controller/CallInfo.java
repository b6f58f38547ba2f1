/*
 * Holds the current HHCallInfo. load() replaces it when the bundle has an "order" entry and
 * otherwise keeps the current one. The first getContentView call builds one DoctorCallView. Its
 * cancel and refuse buttons both report onCallCancel to the Listener, and accept reports
 * onCallAccept. refresh() writes the doctor's name and photo whenever both the view and the doctor
 * exist, so it can run before or after either is set.
 */
package com.galmenix.android.sdk.module.video.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmenix.android.sdk.model.HHCallInfo;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;
import com.galmenix.android.sdk.module.video.widget.calling.CallingView;
import com.galmenix.android.sdk.module.video.widget.calling.DoctorCallView;
import com.galmenix.android.sdk.uikit.utils.ImageLoader;

/**
 * The order a call screen runs on, read from its "hh_video_data" bundle, and the calling view
 * that shows its doctor while the call rings.
 */
public class CallInfo implements CallingView.ContentProvider {
    public interface Listener {
        void onCallCancel();

        void onCallAccept();
    }

    private final Context context;
    private final Listener listener;
    /**
     * Starts non-null so the getters work before load, though its fields may still be null.
     */
    private HHCallInfo order = new HHCallInfo();
    private DoctorCallView callView;

    public CallInfo(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load(Bundle data) {
        // A bundle without an order keeps the current one rather than clearing it.
        if (data != null && data.getSerializable("order") != null) {
            order = (HHCallInfo) data.getSerializable("order");
        }
    }

    public HHCallInfo getOrder() {
        return order;
    }

    public String getOrderId() {
        return order.orderId;
    }

    public HHDoctorInfo getDoctor() {
        return order.doctor;
    }

    public String getDoctorAccount() {
        // The login uuid is turned into a string so it can be matched against room member accounts
        // in VideoSession.
        return order.doctor == null ? null : String.valueOf(order.doctor.login.uuid);
    }

    @Override
    public View getContentView() {
        if (callView == null) {
            callView = new DoctorCallView(context);
            // An outgoing order makes this side the caller, and an incoming one shows the answer
            // controls.
            callView.setCaller(!order.incoming);
            callView.setCancelListener(v -> listener.onCallCancel());
            callView.setRefuseListener(v -> listener.onCallCancel());
            callView.setAcceptListener(v -> listener.onCallAccept());
            callView.startWaitAnim();
            // Fills in the doctor now, in case the order was loaded before the view existed.
            refresh();
        }
        return callView;
    }

    /** Shows the doctor's name and photo on the calling view. */
    public void refresh() {
        HHDoctorInfo doctor = order.doctor;
        // If either is missing, nothing changes; call refresh again once both are set.
        if (callView == null || doctor == null) return;
        callView.getDoctorName().setText(doctor.name);
        // Without a photo URL, the icon keeps whatever it already showed.
        if (doctor.photourl != null) ImageLoader.load(context, callView.getDoctorIcon(), doctor.photourl);
    }
}
