/*
 * Resolves a picker index to a user and starts a call with the CallType.all code, that user's
 * token and the given listener.
 */
package com.galmenix.android.sdk.module.call.widget;

import android.content.Context;

import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.call.CallType;
import com.galmenix.android.sdk.module.call.HHCall;
import com.galmenix.android.sdk.module.member.data.Members;

public class CallStarter {
    /** Calls for the picked member: 0 is the account's own user, n the n-th family member. */
    public static void start(Context context, int memberIndex, Members members, boolean audioOnly, CallWidgetListener listener) {
        // An index past memberList throws IndexOutOfBoundsException, and a null user or list
        // throws NullPointerException. Callers must therefore take indices from the same Members.
        HHUserPro user = memberIndex == 0 ? members.user : members.memberList.get(memberIndex - 1);
        HHCall.create(context).setUserToken(user.userToken).setListener(listener).call(CallType.all.getCode());
    }
}
