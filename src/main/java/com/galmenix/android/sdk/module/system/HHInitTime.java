/*
 * Fetches the server time and records how far the device clock is off. initTime sends a request
 * without parameters; on a response it computes server time minus local time and stores that gap
 * through AppConfig.setTimeDiff only when it is five minutes or more, leaving the stored
 * difference unchanged otherwise. The optional callback gets true for any response, even an empty
 * body, and false for a network error.
 */
package com.galmenix.android.sdk.module.system;

import android.content.Context;

import com.b.a.f;
import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.AppConfig;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.NetExecutor;
import com.galmenix.android.sdk.base.net.volley.Response;
import com.galmenix.android.sdk.base.net.volley.VolleyError;
import com.galmenix.android.sdk.base.net.request.BaseRequest;

import java.io.Serializable;
import java.lang.reflect.Type;

public final class HHInitTime {
    public static void initTime(Context context, InitTimeCallback callback) {
        try {
            NetExecutor.execute(context, new InitTimeRequest(),
                    new Response.Listener<HHTimeModel>() {
                        @Override
                        public void onResponse(HHTimeModel data) {
                            onTimeReceived(data);
                        }

                        public void onTimeReceived(HHTimeModel body) {
                            if (null != body) {
                                try {
                                    // Set before the gap check, so it becomes true even when the
                                    // gap is too small to store.
                                    initialized = true;
                                    // Positive when the device is behind: server 1,000,000 ms and
                                    // device 700,000 ms give 300,000 ms, exactly five minutes, so
                                    // it is stored.
                                    long gap = body.time - System.currentTimeMillis();
                                    f.b("diff time ----->" + gap);
                                    // only correct the local clock when it is off by five minutes or more
                                    if (Math.abs(gap) >= 5 * 60 * 1000) {
                                        AppConfig.setTimeDiff(gap);
                                    }
                                } catch (Exception e) {
                                    f.b("update time success");
                                }
                            }
                            // Runs whether the body was null or the update threw, so true means
                            // only that a response arrived.
                            if(null != callback) callback.callback(true);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (null != callback) callback.callback(false);
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or submitting the request end here, and the
            // callback is then not called.
            f.b("initTime error:" + e.getMessage());
        }
    }

    /**
     * Static, so shared by all calls; set on the first non-null response and never reset in this
     * class.
     */
    private static boolean initialized;

    private static class HHTimeModel implements Serializable {
        /**
         * Compared directly with System.currentTimeMillis, so it must be in epoch milliseconds.
         */
        public long time;
    }

    public interface InitTimeCallback {
        public void callback(boolean result);
    }

    private static class InitTimeRequest extends BaseRequest {
        public InitTimeRequest() {
            super(null, null);
        }

        @Override
        public Type getResponseType() {
            return new TypeToken<HHModel<HHTimeModel>>() {
            }.getType();
        }

        @Override
        public String getPath() {
            return "/login/sdkInitTime";
        }
    }
}
