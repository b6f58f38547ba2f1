/*
 * Loads the current user's extended profile into mData and keeps UserManager's stored copy in
 * step. getUserInfo uses the cached static user when one exists and only otherwise goes to the
 * network. refreshUserInfo always fetches and saves again on success. Both paths go through
 * request, which keeps the caller's callback in mNetListener and reports back from the success or
 * error handler.
 */
package com.galmenix.android.sdk.module.account;

import android.content.Context;
import android.text.TextUtils;

import com.b.a.f;
import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.net.NetErrorHelper;
import com.galmenix.android.sdk.base.net.RequestManager;
import com.galmenix.android.sdk.base.net.ResultRequest;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.net.volley.VolleyError;
import com.galmenix.android.sdk.base.user.UserExtension;
import com.galmenix.android.sdk.base.user.UserManager;

public final class InitUserDC extends HHDataController<UserExtension> {

    public InitUserDC(Context context) {
        super(context);
    }

    public void getUserInfo(ResultCallback callback) {
        String token = UserManager.getToken(mContext);
        String uuid = UserManager.getUuid(mContext);
        // The call is rejected only when both token and uuid are empty; either one alone is enough
        // to continue.
        if (TextUtils.isEmpty(token) && TextUtils.isEmpty(uuid)) {
            if (callback != null) callback.onResult(false, "token or uuid is null");
            return;
        }
        //判定静态字段是否有userinfo
        if (UserManager.hasStaticUser()) {
            f.a("have static_user");
            // The cached user answers synchronously, so the callback runs before this method
            // returns and no request is sent.
            mData = UserManager.getStaticUser(mContext);
            if (callback != null) callback.onResult(true, null);
        } else {
            UserInfoRequest request = new UserInfoRequest(null);
            request(request, callback);
        }
    }

    public void refreshUserInfo(ResultCallback callback) {
        request(new UserInfoRequest(null),
                (success, error) -> onRefreshed(callback, success, error));
    }

    /**
     * Saves mData after a successful refresh, even if the response carried no user and mData kept
     * its previous value.
     */
    private void onRefreshed(ResultCallback callback, boolean success, String error) {
        if (success) UserManager.saveUser(mData, mContext);
        if (callback != null) {
            callback.onResult(success, error);
        }
    }

    @Override
    protected void request(BaseRequest request, ResultCallback listener) {
        // The field holds a single listener, so the most recent call's callback is the one the
        // handlers below notify.
        mNetListener = listener;
        ResultRequest<UserExtension> resultRequest = new ResultRequest<>(request,
                user -> onUserLoaded(user),
                error -> onRequestError(error));
        RequestManager.getInstance(mContext).addRequest(resultRequest);
    }

    /**
     * saveUser skips a null user, but success is still reported.
     */
    private void onUserLoaded(UserExtension user) {
        saveUser(user);
        onRequestSuccess();
    }

    private void onRequestError(VolleyError volleyError) {
        if (mNetListener != null) mNetListener.onResult(false, NetErrorHelper.getErrorMessage(mContext, volleyError));
    }

    private void onRequestSuccess() {
        if (mNetListener != null) mNetListener.onResult(true, null);
    }

    private void saveUser(UserExtension user) {
        if (user != null) {
            mData = user;
            UserManager.saveUser(mData, mContext);
        }
    }
}
