// Stand-in for Tencent TUICore's TUILogin: logs in to the stand-in IM (V2TIMManager) of this process.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.Collections;
import java.util.List;

public class TUILogin {
    private static boolean initialized;

    public static boolean init(Context context, int sdkAppId, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        // Only a null context fails and sdkAppId, config and listener go unused; the real init
        // starts the IM SDK with them.
        initialized = context != null;
        return initialized;
    }

    public static void login(String userId, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            callback.onError(6013, "sdk not init");
        } else if (userId == null || userId.isEmpty() || userSig == null || userSig.isEmpty()) {
            callback.onError(70001, "userSig or userId is empty");
        } else {
            // userSig goes unchecked here; the real login has the IM server verify it.
            V2TIMManager.getInstance().loginUser(userId);
            callback.onSuccess();
        }
    }

    public static void logout(TUICallback callback) {
        V2TIMManager.getInstance().loginUser(null);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static String getUserId() {
        return V2TIMManager.getInstance().getLoginUser();
    }

    public static String getLoginUser() {
        return getUserId();
    }

    public static String getFaceUrl() {
        String[] url = {""};
        String id = getUserId();
        if (id != null) {
            V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(id),
                    new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                        @Override
                        public void onSuccess(List<V2TIMUserFullInfo> infos) {
                            url[0] = infos.get(0).getFaceUrl();
                        }

                        @Override
                        public void onError(int code, String desc) {
                        }
                    });
        }
        return url[0];
    }
}
