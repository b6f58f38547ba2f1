/*
 * About screen that shows the app version, opens the privacy and certificate pages in WebActivity,
 * and deletes the account. The delete row shows a confirmation dialog whose right button calls
 * CameraApi.logoff. On success the user is logged out locally, every activity is finished and the
 * phone login screen is started; on failure a toast shows the message and code.
 */
package com.obdarex.homecamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.obdarex.homecamera.R;
import com.obdarex.homecamera.dialog.CommonDialog;
import com.obdarex.homecamera.api.CameraApi;
import com.obdarex.homecamera.util.LoginManager;

import kotlin.Unit;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    TextView titleView;
    RelativeLayout versionItem;
    RelativeLayout privacyItem;
    RelativeLayout certificateItem;
    RelativeLayout copyrightItem;
    RelativeLayout logoutItem;
    TextView versionText;


    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        // NEW_TASK lets callers pass a non-Activity context, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void initViews() {
    versionItem = findViewById(R.id.rel1);
    privacyItem=findViewById(R.id.rel2);
    certificateItem=findViewById(R.id.rel3);
    copyrightItem=findViewById(R.id.rel4);
    logoutItem=findViewById(R.id.rel5);
    titleView=findViewById(R.id.tvTitle);
    versionText=findViewById(R.id.tvVersion);
    backButton=findViewById(R.id.setting_back);
    versionText.setText("版本 V" + com.blankj.utilcode.util.AppUtils.getAppVersionName());
        backButton.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
        certificateItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);

        // titleBarMarginTop pushes the toolbar below the status bar, which ImmersionBar draws in
        // commonColor with dark icons.
        ImmersionBar.with(this).statusBarColor(R.color.commonColor).statusBarDarkFont(true).navigationBarColor(R.color.commonColor).titleBarMarginTop(R.id.toolbar).init();
}

    @Override
    public int getLayoutId() {
        return R.layout.activity_aboutus;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.rel1:

                break;
            case R.id.rel2:
                WebActivity.gotoWebActivity(this, "https://api.vendor.example/h5/js/privacy.html", "隐私政策");
                break;
            case R.id.rel3:
                WebActivity.gotoWebActivity(this, "https://api.vendor.example/h5/js/zhengjian.html", "证照信息");
                break;
            case R.id.rel4:

                break;
            case R.id.rel5:          //注销账号
                // The request is sent only from the right-hand button; the left-hand handler is
                // empty.
                CommonDialog dialog = new CommonDialog(this, "账号注销后，您需要了解",
                        "• 该账号的全部个人资料和历史信息将无法找回\n" +
                                "• 您的亲友将无法给你拨打视频电话\n" +
                                "• 您的账号稍后在所有设备上将会被登出");
                dialog.setLeftText("取消")
                        .setRightText("注销")
                        .setButtonListener(new CommonDialog.OnDialogButtonListener() {

                            @Override
                            public void onLeftClick() {

                            }

                            @Override
                            public void onRightClick() {
                                cancelAccount();
                            }
                        }).show();
                break;
        }
    }

    private void cancelAccount() {
        // CameraApi takes Kotlin function types, so both handlers return Unit and are written as
        // Java lambdas.
        CameraApi.logoff(result -> onCancelAccountSuccess(result), (msg, code) -> onCancelAccountFailed(msg, code));
    }

    /**
     * Runs the logout steps through runOnUiThread so they touch activities on the main thread
     * whatever thread CameraApi calls back on; returns null as the Unit value.
     */
    private Unit onCancelAccountSuccess(Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.INSTANCE.logout();
                // Finishing every activity first leaves the login screen as the only one once it
                // starts; this activity's context still serves to start it.
                com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
                //还原到登录页面
                startActivity(new Intent(AboutUsActivity.this, LoginPhoneActivity.class));
            }
        });

        return null;
    }

    /**
     * Hides any loading indicator and reports the server message and code, e.g. a message
     * "timeout" with code 500 reads as the prefix plus "timeout : 500".
     */
    private Unit onCancelAccountFailed(String msg, Integer code) {
        hideLoading();
        showToast("修改信息失败：" + msg + " : " + code);
        return null;
    }

}
