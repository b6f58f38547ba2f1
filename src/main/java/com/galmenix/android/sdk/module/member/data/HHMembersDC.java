/*
 * Requests the member list from the "/user/getMembers" path through the request method inherited
 * from HHDataController, passing the caller's ResultCallback along. MembersRequest supplies the
 * path and the response type.
 */
package com.galmenix.android.sdk.module.member.data;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;

import java.lang.reflect.Type;

public class HHMembersDC extends HHDataController<Members> {

    public HHMembersDC(Context context) {
        super(context);
    }

    public void getMembers(ResultCallback callback) {
        request(new MembersRequest(), callback);
    }

    static class MembersRequest extends BaseRequest {
        MembersRequest() {
            super(null, null);
        }

        @Override
        public Type getResponseType() {
            // The anonymous TypeToken subclass keeps the full generic type HHModel<Members>, which
            // a plain class literal would lose to erasure.
            return new TypeToken<HHModel<Members>>() {
            }.getType();
        }

        @Override
        public String getPath() {
            return "/user/getMembers";
        }
    }
}
