/*
 * Fetches protocol data for a given document version by wrapping docVersion in a one-entry
 * parameter map and passing a ProtocolRequest to the inherited request method, with results
 * delivered to the ResultCallback.
 */
package com.galmenix.android.sdk.module.protocol.data;

import android.content.Context;

import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.utils.MapUtils;
import com.galmenix.android.sdk.module.protocol.entity.ProtocolResult;

import java.util.HashMap;

public class ProtocolDC extends HHDataController<ProtocolResult> {

    public ProtocolDC(Context context) {
        super(context);
    }

    public void fetchProtocol(String docVersion, ResultCallback callback) {
        HashMap<String, Object> params = MapUtils.of("docVersion", docVersion);
        request(new ProtocolRequest(params), callback);
    }
}
