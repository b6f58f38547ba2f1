// Stand-in for Tencent IM SDK (com.tencent.imsdk.v2): the IM service can't be reached here.
// Profiles live in this process; the app server imports them (setUserProfile), as the real
// server does through the IM REST API, and the logged-in user reads them back.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMSignalingManager SIGNALING_MANAGER = new V2TIMSignalingManager();
    private static final Map<String, V2TIMUserFullInfo> PROFILES = new ConcurrentHashMap<>();
    private volatile String loginUser;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMSignalingManager getSignalingManager() {
        return SIGNALING_MANAGER;
    }

    public static void setUserProfile(String userID, String nickName, String faceUrl) {
        PROFILES.put(userID, new V2TIMUserFullInfo(userID, nickName, faceUrl));
    }

    public void loginUser(String userID) {
        loginUser = userID;
    }

    /** Logs in as userID; the stand-in takes any signature. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        // onSuccess runs on the caller's thread before login returns, whereas the real SDK answers
        // later, once its server has checked the login.
        loginUser = userID;
        callback.onSuccess();
    }

    /** 1 logged in, 3 logged out. */
    public int getLoginStatus() {
        return loginUser != null ? 1 : 3;
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** Ends the IM session: nobody is logged in until the next login. */
    public void unInitSDK() {
        loginUser = null;
    }

    /**
     * The callback runs on the caller's thread before this returns; the real SDK answers
     * asynchronously after asking its server.
     */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (loginUser == null) {
            callback.onError(6014, "not logged in");
            return;
        }
        List<V2TIMUserFullInfo> result = new ArrayList<>();
        for (String id : userIDList) {
            V2TIMUserFullInfo info = PROFILES.get(id);
            result.add(info != null ? info : new V2TIMUserFullInfo(id, "", ""));
        }
        callback.onSuccess(result);
    }
}
