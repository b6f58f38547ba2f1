package com.galmenix.android.sdk.video.chat;

import android.os.Bundle;
import android.view.View;

import com.b.a.f;
import com.galmenix.android.sdk.core.VideoModelFactory;
import com.galmenix.android.sdk.module.video.VideoAct;
import com.galmenix.android.sdk.module.video.viewModel.VideoViewModel;
import com.galmenix.android.sdk.tim.TimLoginHelper;
import com.tencent.imsdk.v2.V2TIMManager;

public class RtcVideoAct extends VideoAct implements RtcRemoteCallback {
    private VideoViewModel model;

    @Override
    public VideoViewModel getCallConfig() {
        // A model from VideoModelFactory always takes precedence and replaces the cached one.
        // Only when the factory returns null is a single RtcVideoModel built, and that model is
        // reused on later calls.
        VideoViewModel factoryModel = VideoModelFactory.create(this, this);
        if (factoryModel != null) {
            model = factoryModel;
            return factoryModel;
        }
        if (model == null) {
            RtcVideoModel rtcModel = new RtcVideoModel(this);
            rtcModel.setCallback(this);
            model = rtcModel;
        }
        return model;
    }

    @Override
    public View getRemoteViewByUuid(String uuid) {
        // Relies on model having been set by getCallConfig; until then it is null.
        return model.getVideoViews().findView(uuid);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        checkImLogin();
    }

    private void checkImLogin() {
        try {
            // 3: logged out of IM, log in again
            if (V2TIMManager.getInstance().getLoginStatus() == 3) {
                TimLoginHelper.getInstance().login(this);
            }
        } catch (Exception error) {
            f.b("checkLogin error:" + error.getMessage());
        }
    }

    @Override
    public void onRemoteLoaded(boolean isLoad) {
        f.b("onLoadRtcRemote is=" + isLoad);
        // The remote-loaded flag is passed on unchanged as the chat visibility.
        super.onChatVisibilityChanged(isLoad);
    }

}
