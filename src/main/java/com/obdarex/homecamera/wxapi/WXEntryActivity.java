/*
 * An activity the WeChat SDK opens to return the results of login, share and mini-program
 * requests. initWxApi creates and registers the IWXAPI and passes it the launching intent, and
 * handleIntent then calls back onReq or onResp on this activity. onNewIntent and onActivityResult
 * send later intents through the same wxApi, so they depend on initWxApi having assigned it first.
 * onResp logs each response and then acts on the error code. A successful share is rebroadcast
 * with its result, and most outcomes close the activity.
 */
package com.obdarex.homecamera.wxapi;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.obdarex.homecamera.R;
import com.obdarex.homecamera.activity.BaseActivity;
import com.obdarex.homecamera.share.FWXShare;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 回调接口
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * The same id is used both to create the API object and to register the app.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI wxApi;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result data goes back through the SDK so that any response in it reaches onResp.
        wxApi.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes getIntent return the latest one. The activity then closes
        // right after the SDK has handled it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are only logged as JSON.
        Log.d("WXEntryActivity", "baseReq:" + new Gson().toJson(baseReq));
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WXEntryActivity", "baseResp--B:" + baseResp.errStr + "," + baseResp.openId
                + "," + baseResp.transaction + "," + baseResp.errCode);
        // A mini-program response only logs its extra message here. Whether the activity closes is
        // decided by the switch below.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            Log.d("WXEntryActivity", "小程序返回" + launchMiniProgramResp.extMsg);
        }

        switch (baseResp.errCode) {

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d("WXEntryActivity", "登录被拒绝");
                finish();
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d("WXEntryActivity", "发送取消");
                finish();
                break;

            // This is the only handled error code that does not close the activity.
            case BaseResp.ErrCode.ERR_BAN:
                Log.d("WXEntryActivity", "签名错误");
                break;

            case BaseResp.ErrCode.ERR_OK:
                // For login, the activity closes only when the response really is a SendAuth.Resp.
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    if (baseResp instanceof SendAuth.Resp) {
                        SendAuth.Resp response = (SendAuth.Resp) baseResp;
                        String code = response.code;
                        finish();
                    }
                } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    // 微信分享
                    Intent intent = new Intent("action_wx_share_response");
                    // The share outcome is wrapped in FWXShare.Response under the "result" extra,
                    // for receivers registered for this action.
                    intent.putExtra("result", new FWXShare.Response(baseResp));
                    sendBroadcast(intent);
                    finish();
                }
                break;

            // Any error code not listed above closes the activity.
            default:
                finish();
                break;
        }
    }

    @Override
    public void initWxApi() {
        super.initWxApi();
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        wxApi.registerApp(WX_APP_ID);

        Log.d("WXEntryActivity", "------------------------------------");
        try {
            // handleIntent returns false when the intent carries nothing for the SDK, and the
            // activity then exits. An exception is only printed, and the activity stays open.
            boolean isIntentOk = wxApi.handleIntent(getIntent(), this);
            if (!isIntentOk) {
                Log.d("WXEntryActivity", "参数不合法，未被SDK处理，退出");
                finish();
            } else {
                Log.d("WXEntryActivity", "Wx Sdk HandleIntent Ok~!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        // The activity shows an empty layout because it exists only to receive SDK callbacks.
        return R.layout.ps_empty;
    }
}
