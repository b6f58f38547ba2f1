package com.galmenix.android.sdk.module.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.c.CallListener;
import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.model.HHCallInfo;
import com.galmenix.android.sdk.module.call.data.CallOrderDC;
import com.galmenix.android.sdk.module.video.comment.HHCommentDialog;
import com.galmenix.android.sdk.module.video.data.CommentDC;
import com.galmenix.android.sdk.module.video.widget.chat.TVFinishDialog;
import com.galmenix.android.sdk.video.chat.RtcVideoAct;
import com.galmenix.android.sdk.video.multi.MultiVideoAct;

/**
 * Starts a consultation and keeps the global call state: whether a call screen is open, whether
 * the doctor is talking, and the caller's listener, which hears how the call went.
 * <p>
 * Listener callbacks: {@code onCallCreated} the order is made and the call screen opens;
 * {@code onRinging} the call rings; {@code onAccepted} the doctor accepts; {@code onCallEnded} a
 * call that was talking has ended; {@code onCallUnanswered} the call ended before anyone talked
 * (cancelled or refused); {@code onCallFailed} the order could not be made.
 */
public class CallManager {
    private static final CallManager INSTANCE = new CallManager();

    private Activity caller;
    private CallListener listener;
    private HHCallInfo order;
    private boolean callStarted;
    private boolean inCall;
    private boolean rtsReady;
    private boolean dialogShowing;

    public static CallManager getInstance() {
        return INSTANCE;
    }

    /** Asks the server for an order with a doctor and opens the call screen on it. */
    public void call(final Context context, String userToken, CallListener callListener) {
        if (callStarted) {
            if (callListener != null) callListener.onCallFailed("in call");
            return;
        }
        caller = context instanceof Activity ? (Activity) context : null;
        listener = callListener;
        final CallOrderDC dc = new CallOrderDC(context);
        dc.create(userToken != null ? userToken : UserManager.getUserToken(context), (success, msg) -> {
            if (!success || dc.mData == null) {
                if (listener != null) listener.onCallFailed(msg);
                return;
            }
            open(context, dc.mData);
        });
    }

    private void open(Context context, HHCallInfo order) {
        this.order = order;
        Bundle data = new Bundle();
        data.putSerializable("order", order);
        Intent intent = new Intent(context, AppConfig.enableMultiCall ? MultiVideoAct.class : RtcVideoAct.class);
        intent.putExtra("hh_video_data", data);
        if (caller == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (listener != null) listener.onCallCreated(order);
    }

    /** The order of the call in progress. */
    public HHCallInfo getOrder() {
        return order;
    }

    public void onCallStart() {
        callStarted = true;
    }

    public void onCallEnd() {
        callStarted = false;
        inCall = false;
    }

    public void onRinging() {
        if (listener != null) listener.onRinging();
    }

    public void onAccepted() {
        inCall = true;
        if (listener != null) listener.onAccepted();
    }

    /**
     * The call is over: a call that was talking asks for a rating (a TV shows its QR page
     * instead), and the listener hears the end once that is done, as it may sign the user out.
     */
    public void onFinished(String orderId, boolean talked) {
        inCall = false;
        final Runnable done = () -> {
            CallListener callListener = listener;
            listener = null;
            if (callListener != null) {
                if (talked) callListener.onCallEnded();
                else callListener.onCallUnanswered();
            }
        };
        if (!talked || caller == null || caller.isFinishing()) {
            done.run();
        } else if (AppConfig.isTv() || AppConfig.isTvBox()) {
            TVFinishDialog.showDialog(caller, done::run);
        } else if (AppConfig.openEvaluation) {
            final CommentDC dc = new CommentDC(caller);
            dc.load(orderId, (success, msg) -> {
                if (success && !caller.isFinishing()) HHCommentDialog.createAndShow(caller, dc.mData, done::run);
                else done.run();
            });
        } else {
            done.run();
        }
    }

    public boolean isInCall() {
        return inCall;
    }

    public boolean isRtsReady() {
        return rtsReady;
    }

    public void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }
}
