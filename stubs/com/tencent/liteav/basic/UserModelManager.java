// Stand-in for the TUICalling module's UserModelManager (com.tencent.liteav.basic), not on any
// registry. Keeps the signed-in user's model and persists it, so it survives a restart.
package com.tencent.liteav.basic;

import com.blankj.utilcode.util.SPStaticUtils;
import com.google.gson.Gson;

public class UserModelManager {
    private static final String KEY = "per_user_model";
    private static UserModelManager instance;
    private UserModel userModel;

    public static synchronized UserModelManager getInstance() {
        if (instance == null) {
            instance = new UserModelManager();
        }
        return instance;
    }

    public synchronized UserModel getUserModel() {
        if (userModel == null) {
            userModel = new Gson().fromJson(SPStaticUtils.getString(KEY, ""), UserModel.class);
        }
        if (userModel == null) {
            userModel = new UserModel();
        }
        return userModel;
    }

    public synchronized void setUserModel(UserModel model) {
        userModel = model;
        SPStaticUtils.put(KEY, new Gson().toJson(model));
    }
}
