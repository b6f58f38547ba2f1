/*
 * Describes one entry of the extra-functions grid and runs the flow that starts when it is opened.
 * attachContext stores the context and, if a rule string is set, loads the member list behind a
 * loading dialog. On success the rule JSON is parsed into RuleJson, which decides three things:
 * whether the user picks a member first, whether the verify/call flow runs, and whether forwardUrl
 * is opened with or without a real-name check over the network. Every step shares the stored
 * context, the single loading dialog and the lazily created members controller, so attachContext
 * must come first.
 */
package com.galmenix.android.sdk.module.home.right;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.b.a.f;
import com.google.gson.Gson;
import com.galmenix.android.sdk.base.net.NetErrorHelper;
import com.galmenix.android.sdk.base.net.request.NetExecutor;
import com.galmenix.android.sdk.base.net.volley.VolleyError;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.base.utils.StringUtils;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.account.VipRight;
import com.galmenix.android.sdk.module.call.data.CallDataHelper;
import com.galmenix.android.sdk.module.call.widget.CallDialog;
import com.galmenix.android.sdk.module.call.widget.CallAlerts;
import com.galmenix.android.sdk.module.drug.rx.RealName;
import com.galmenix.android.sdk.module.drug.rx.request.RealNameRequest;
import com.galmenix.android.sdk.module.home.HomeManager;
import com.galmenix.android.sdk.module.member.data.HHMembersDC;
import com.galmenix.android.sdk.module.verify.VerifyLauncher;
import com.galmenix.android.sdk.uikit.adapter.AdapterItem;
import com.galmenix.android.sdk.uikit.widget.LoadingDialog;

import java.io.Serializable;
import java.util.HashMap;

public final class FuncItemInfo implements AdapterItem {

    /**
     * Must match the type registered in FuncAdapter.registerItemTypes.
     */
    static final int VIEW_TYPE_NORMAL = 10000;

    /**
     * Created on first use by getMembersDC with the context stored at that moment, then reused
     * along with its loaded mData.
     */
    private HHMembersDC membersDC;
    private Context context;
    /**
     * One dialog instance is shown and hidden across both the member load and the real-name
     * request.
     */
    private final LoadingDialog loading = new LoadingDialog();

    /**
     * Gson fills this from the rule string; fields absent from the JSON keep these initial values,
     * so isCall and isShowUser start true and the others false.
     */
    public static final class RuleJson implements Serializable {
        //确认就诊人再确认
        boolean isChooseMember;
        //是否走呼叫流程
        boolean isCall = true;
        //是否需要实名
        boolean isNeedAuth;
        //需要在H5校验
        boolean isNeedCheck;
        //是否显示用户信息
        public boolean isShowUser = true;
    }

    public String forwardUrl;
    public String rule;
    public HHUserPro user;
    public String icon;
    public String title;
    public String serviceType;

    /**
     * Copies the display and routing fields from a VipRight, taking icon2 as the icon.
     */
    public static FuncItemInfo fromVipRight(VipRight right, HHUserPro user) {
        FuncItemInfo info = new FuncItemInfo(right.title, right.icon2);
        info.user = user;
        info.rule = right.rule;
        info.serviceType = right.serviceType;
        info.forwardUrl = right.forwardUrl;
        return info;
    }

    public FuncItemInfo(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }

    public void attachContext(Context context) {
        this.context = context;
        // An empty rule stops here: no members load and no dialog appears.
        if (TextUtils.isEmpty(rule)) return;
        loadMembers();
    }

    private void loadMembers() {
        loading.show(context);
        getMembersDC().getMembers(new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                // Any exception while handling the result, including malformed rule JSON, is
                // logged and swallowed here.
                try {
                    FuncItemInfo.this.loading.hide(context);
                    if (isSuccess) processSelectedMember();
                    else FuncItemInfo.this.loading.showMessage(context, msg);
                } catch (Exception e2) {
                    f.b( " createMembersDC().getMembers error:" + e2.getMessage());
                }
            }
        });
    }

    private void processSelectedMember() {
        // A rule of JSON null parses to null and the flow ends without any message.
        RuleJson json = new Gson().fromJson(rule, RuleJson.class);
        if(null == json)return;
        // The loaded account's user is passed on as originalUser; either the picked member or this
        // same user becomes authUser.
        final HHUserPro memberUser = getMembersDC().mData.user;
        // With isChooseMember the flow waits for a pick in CallDialog; otherwise the loaded user
        // serves as both original and selected user.
        if (json.isChooseMember)
            CallDialog.openWithListener(context, getMembersDC().mData, new CallDialog.UserPickListener() {
                @Override
                public void onUserPicked(HHUserPro userPro) {
                    doAfterSelectUser(memberUser, userPro);
                }
            });
        else if (null != getMembersDC().mData) {
            doAfterSelectUser(memberUser, getMembersDC().mData.user);
        }
    }

    /**
     * 处理用户选择后
     */
    private void doAfterSelectUser(HHUserPro originalUser, HHUserPro authUser) {
        try {
            if(null == authUser){
                f.b("doAfterSelectUser userPro is null ");
                return;
            }
            RuleJson json = new Gson().fromJson(rule, RuleJson.class);
            if(null == json){
                f.b("doAfterSelectUser json is null ");
                return;
            }
            String userToken = authUser.userToken;
            if (TextUtils.isEmpty(userToken)) userToken = UserManager.getUserToken(context);
            // isCall leads to the verify flow; otherwise the rule decides whether a real-name
            // check comes before opening forwardUrl.
            if (json.isCall) {
                startCallOrVerify(originalUser, authUser);
            } else {
                handleAuthNeeded(authUser, userToken, json);
            }
        } catch (Exception e) {
            f.b( "doAfterSelectUser error:" + e.getMessage());
        }
    }

    private void startCallOrVerify(HHUserPro originalUser, HHUserPro authUser) {
        // 先检查实名
        if (CallDataHelper.needVerify(originalUser)) {
            CallAlerts.showUserInfo(context, originalUser);
            return;
        }
        // 再检查被选人资料是否完整
        if (authUser.needAddInfo()) {
            CallAlerts.showUserInfo(context, authUser);
            return;
        }
        String userToken = authUser.userToken;
        if (TextUtils.isEmpty(userToken)) userToken = UserManager.getUserToken(context);
        // From an Activity, the launch waits for HomeManager's confirmation; any other context
        // launches at once.
        if (context instanceof Activity) {
            // A final copy lets the anonymous listener capture the token.
            final String token = userToken;
            HomeManager.getInstance().confirm(context, new HomeManager.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    VerifyLauncher.launch(context, serviceType, token);
                }
            });
        } else {
            VerifyLauncher.launch(context, serviceType, userToken);
        }
    }

    private void handleAuthNeeded(HHUserPro authUser, String userToken, RuleJson json) {
        String url = buildUrl(userToken, json);
        // Without isNeedAuth the page opens directly with the already built url.
        if (!json.isNeedAuth) {
            openBrowser(authUser, url);
            return;
        }
        loading.show(context);
        // Real-name status is fetched with the selected user's token; success goes to
        // onAuthChecked and failure to showError, and both hide the loading dialog.
        NetExecutor.execute(context, new RealNameRequest(userToken),
                (HHUserPro u) -> onAuthChecked(authUser, url, u),
                (e) -> showError(e));
    }

    private void onAuthChecked(HHUserPro authUser, String url, HHUserPro user) {
        loading.hide(context);
        // A missing result or auth false sends the user to real-name entry with the MORE scene
        // instead of the page.
        if(null == user || !user.auth){
            SDKRoute.goRealName(context, authUser.userToken, RealName.SCENE.MORE, null);
            return;
        }
        openBrowser(authUser, url);
    }

    private void showError(VolleyError volleyError) {
        loading.hide(context);
        loading.showMessage(context, NetErrorHelper.getErrorMessage(context, volleyError));
    }

    private void openBrowser(HHUserPro originalUser, String url) {
        // Incomplete profile data blocks the page and prompts for that data first.
        if (originalUser.needAddInfo()) {
            CallAlerts.showUserInfoFirst(context, originalUser);
            return;
        }
        SDKRoute.browser(context, url);
    }

    private HHMembersDC getMembersDC() {
        if (null == membersDC) membersDC = new HHMembersDC(context);
        return membersDC;
    }

    /**
     * Adds source, type and isNeedCheck every time, and title and realPatientUserToken only when
     * non-empty. The query is joined with "?" unless forwardUrl already has one: /page becomes
     * /page?query, while /page?a=1 becomes /page?a=1&query.
     */
    private String buildUrl(String userToken, RuleJson json) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", "user");
        params.put("type", serviceType);
        if (!TextUtils.isEmpty(title))
            params.put("title", title);
        if (!TextUtils.isEmpty(userToken))
            params.put("realPatientUserToken", userToken);
        params.put("isNeedCheck", json.isNeedCheck);
        String query = StringUtils.toQueryString(params, true);
        return forwardUrl.contains("?") ? (forwardUrl + "&" + query) : (forwardUrl + "?" + query);
    }

    @Override
    public int getItemType() {
        return VIEW_TYPE_NORMAL;
    }
}
