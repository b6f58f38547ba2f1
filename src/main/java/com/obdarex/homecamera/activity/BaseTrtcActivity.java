/*
 * Base screen for call activities: it reads the call setup from the launching intent, hands it to
 * subclasses through onCallBeanReady, and starts an outgoing call when the role is CALL. Intents
 * arrive through onCreate, which defers handling with post, and through onNewIntent, which handles
 * them immediately. Each handled intent overwrites the role, type, user and sponsor fields.
 */
package com.obdarex.homecamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdarex.common.util.Logger;
import com.obdarex.homecamera.util.LoginManager;
import com.tencent.liteav.TRTCCallBean;
import com.tencent.liteav.TRTCCallBeanEvent;
import com.tencent.liteav.trtccalling.TUICalling;
import com.tencent.liteav.trtccalling.model.TRTCCalling;
import com.tencent.liteav.trtccalling.ui.common.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseTrtcActivity extends BaseActivity {
    protected TUICalling.Role role;
    protected TUICalling.Type callType;
    protected String sponsorId;
    protected String[] userIds;
    /**
     * Set to this activity in onCreate.
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Logger.debugLog("CameraActivity onCreate：" + BaseTrtcActivity.this);
        // The first intent is handled through post rather than directly. onNewIntent
        // handles later intents at once.
        post(new Runnable() {

          @Override
          public void run() {
            handleIntent(getIntent());
          }

        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debugLog("camappTUI CameraActivity onNewIntent 多次打开：" + BaseTrtcActivity.this);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        //保持屏幕亮状态
        Utils.setScreenLockParams(this.getWindow());
        //开始通话逻辑

        Bundle bundle = intent.getExtras();
        // With no extras or no successful login, subclasses get a null bean and the fields keep
        // their previous values.
        if (bundle == null || !LoginManager.INSTANCE.getLoginSuccess()) {
          onCallBeanReady(null);
          return;
        }
        callType = (TUICalling.Type) bundle.get("type");
        role = (TUICalling.Role) bundle.get("role");
        userIds = bundle.getStringArray("userIDs");
        sponsorId = bundle.getString("sponsorID");
        Logger.debugLog("视频通话 camappTUI mCallType:" + callType + " mRole:" + role + " mUserIDs:" + userIds + " mSponsorID:" + sponsorId);
        // Clears any sticky TRTCCallBeanEvent left on the default EventBus before a new bean is
        // built.
        EventBus.getDefault().removeStickyEvent(TRTCCallBeanEvent.class);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            List<String> userList = new ArrayList<>();
            for (String uid : userIds) {
              userList.add(uid);
            }
            // The subclass receives the bean before the call is started; only a screen opened to
            // place a call (role CALL) places one, of the type it was opened for.
            onCallBeanReady(new TRTCCallBean(callType, role, userList, sponsorId));
            if (role == TUICalling.Role.CALL) {
              // An AUDIO type maps to an audio call; any other type, including null, maps to a
              // video call.
              TRTCCalling.sharedInstance(getApplicationContext()).call(userList,
                  callType == TUICalling.Type.AUDIO ? TRTCCalling.TYPE_AUDIO_CALL : TRTCCalling.TYPE_VIDEO_CALL);
            }
          }
        });
    }

    /**
     * Hook for subclasses; it receives null when the intent cannot be used, otherwise the bean
     * built from the extras. The default does nothing.
     */
    protected void onCallBeanReady(TRTCCallBean trtcCallBean) {

    }
}
