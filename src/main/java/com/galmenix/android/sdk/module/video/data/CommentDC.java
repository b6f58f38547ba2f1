/*
 * Each public method names a /comment endpoint and its parameters. send() adds the user token and
 * issues a CommentRequest through the inherited request method. As a result, every reply is
 * decoded as an HHModel of CallResult, whatever the endpoint.
 */
package com.galmenix.android.sdk.module.video.data;

import android.content.Context;

import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.base.utils.MapUtils;
import com.galmenix.android.sdk.module.video.data.entity.CallResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * The evaluation of a finished call: loads what to ask, and sends the answer, the star rating with
 * its tags, or a complaint.
 */
public class CommentDC extends HHDataController<CallResult> {
    public CommentDC(Context context) {
        super(context);
    }

    public void load(String orderId, ResultCallback callback) {
        // Fetches the question and rating tags that the other three calls answer for the same
        // order.
        send("/comment/callResult", MapUtils.of("orderId", orderId), callback);
    }

    public void create(String orderId, String questionId, String content, ResultCallback callback) {
        send("/comment/answer", MapUtils.of("orderId", orderId, "questionId", questionId, "content", content), callback);
    }

    public void rate(String orderId, String content, int rating, ResultCallback callback) {
        // content carries the chosen tag text and rating the star count, both tied to this
        // orderId.
        send("/comment/rate", MapUtils.of("orderId", orderId, "content", content, "rating", rating), callback);
    }

    public void feedback(String orderId, String text, ResultCallback callback) {
        send("/comment/feedback", MapUtils.of("orderId", orderId, "content", text), callback);
    }

    private void send(String path, HashMap<String, Object> params, ResultCallback callback) {
        // The token is put last, so it overrides any userToken key already in params; the map
        // passed in is changed in place.
        params.put("userToken", UserManager.getUserToken(mContext));
        // A null callback becomes a no-op, so request always receives one.
        request(new CommentRequest(path, params), callback != null ? callback : (success, msg) -> { });
    }

    /**
     * One request type serves every endpoint; only the path differs.
     */
    private static class CommentRequest extends BaseRequest {
        private final String path;

        CommentRequest(String path, HashMap<String, Object> params) {
            super(params, null);
            this.path = path;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public Type getResponseType() {
            // Every endpoint is decoded as CallResult, including those that only acknowledge a
            // submission.
            return new TypeToken<HHModel<CallResult>>() {
            }.getType();
        }
    }
}
