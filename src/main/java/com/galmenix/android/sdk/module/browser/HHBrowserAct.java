/*
 * Hosts an in-app WebView page that loads an SDK URL, shows load progress and the page title, and
 * turns custom-scheme navigations into native actions such as closing after payment, routing home,
 * starting a call or opening a package selector. WebView needs are bridged to Android: a
 * file-chooser request is stored in fileCallback, answered through a bottom sheet and then
 * onActivityResult, and a geolocation prompt is parked until a runtime permission result arrives.
 * When started with the face-verify extra it also shows FaceConfirmView, whose start action
 * requests a verify flow, possibly after a permission round-trip. Payment requests from page
 * scripts reach startPay through JsBridge.
 */
package com.galmenix.android.sdk.module.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.bridge.JsBridge;
import com.galmenix.android.sdk.bridge.PayCallback;
import com.galmenix.android.sdk.base.utils.StringUtils;
import com.galmenix.android.sdk.tracker.CallTracker;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.url.MessageUrlBuilder;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.call.CallType;
import com.galmenix.android.sdk.module.call.HHCall;
import com.galmenix.android.sdk.module.home.HomeBus;
import com.galmenix.android.sdk.module.permission.PermissionUtils;
import com.galmenix.android.sdk.module.verify.FaceVerifyRequest;
import com.galmenix.android.sdk.module.verify.VerifyLauncher;
import com.galmenix.android.sdk.module.verify.widget.FaceConfirmView;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.utils.KeyboardUtils;
import com.galmenix.android.sdk.uikit.widget.LoadingDialog;
import com.galmenix.android.sdk.uikit.widget.dialog.HHUIBottomSheet;
import com.galmenix.matisse.Matisse;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PayCallback so JsBridge, which is constructed with this activity, can hand payment
 * requests from the page to startPay.
 */
public class HHBrowserAct extends HHActivity implements PayCallback {
    private WebView webView;
    private ProgressBar progressBar;
    private FaceConfirmView faceVerifyView;

    /**
     * Pending WebView file-chooser callback, replaced on every chooser request and never cleared;
     * each path below answers it with URIs or null.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * Title from the intent; when it is non-empty, titles reported by the page never override it.
     */
    private String title;

    /**
     * Path returned when the camera option is chosen, read back when the 10006 result arrives.
     */
    private String photoPath;

    JsBridge jsBridge;
    /**
     * Custom-scheme URLs, compared case-insensitively in shouldOverrideUrlLoading.
     */
    private final String paySuccessUrl = "hhsdkpay://SUCCESS";
    private final String memberPaySuccessUrl = "hhSDKPay://MEMBER-PAY-SUCCESS";
    private final String homeUrl = "hhsdk://home";
    /**
     * Geolocation request parked while location permission is asked; consumed by the 10003
     * permission result.
     */
    private GeolocationPermissions.Callback geoCallback;
    private String geoOrigin = "";
    /**
     * Read from the intent in the face-verify branch and passed unchanged to FaceVerifyRequest.
     */
    private String serviceType;
    /**
     * waitingPermission is set when face verification is deferred for permissions and is never
     * reset; faceVerifyGuardian keeps the chosen mode so the retry after a grant uses the same
     * value.
     */
    private boolean waitingPermission = false, faceVerifyGuardian = false;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_hh_browser_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Views must be bound first, because initData uses webView in loadPageUrl and
        // faceVerifyView in the face-verify branch.
        initViews();
        initData();
    }

    private void initViews() {
        setupToolbar(findViewById(R.id.toolbar));
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.hh_progress);
        faceVerifyView = findViewById(R.id.hh_face_verify);
        KeyboardUtils.attach(webView);

        setupWebView();
    }

    protected void initData() {
        title = getIntent().getStringExtra("HH.TITLE");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            // Placeholder until onReceivedTitle supplies the page title, which happens only when
            // no intent title was given.
            setTitle("加载中");
        }

        //进入具体页面
        String pageUrl = getIntent().getStringExtra("URL");
        boolean ignoreParams = getIntent().getBooleanExtra("HH.PARAM.IGNORE", false);
        if (!TextUtils.isEmpty(pageUrl)) {
            // With no URL extra nothing is loaded, so the activity can show only the face-verify
            // view.
            loadPageUrl(pageUrl, ignoreParams);
        }
        // 进入人脸识别页面
        boolean isFaceVerify = getIntent()
                .getBooleanExtra("hh.call.face.verify", false);
        // This branch is independent of the page load above; both the page and the overlay can be
        // active together.
        if (isFaceVerify) {
            serviceType = getIntent().getStringExtra("next.call.service.type");
            faceVerifyView.setVisibility(View.VISIBLE);
            faceVerifyView.setOnStartListener(guardianMode -> requestFaceVerifyUrl(guardianMode));
            HHUserPro info = null;
            // When the extra is absent, setUserInfo receives null.
            if (getIntent().getSerializableExtra("next.call.user") != null) {
                info = (HHUserPro) getIntent().getSerializableExtra("next.call.user");
            }
            faceVerifyView.setUserInfo(info);
        }
    }

    private void loadPageUrl(String pageUrl, boolean ignoreParams) {
        // 刷新url
        if (ignoreParams) {
            webView.loadUrl(pageUrl);
        } else {
            String urlParam = StringUtils.toQueryString(MessageUrlBuilder.buildParams(this, pageUrl), true); // param队列
            String requestUrl;
            // The check scans the whole string, so a "?" inside a hash route such as
            // "/#/pages/x?y=1" also leads to "&" being used.
            if (pageUrl.contains("?")) {
                requestUrl = pageUrl + "&" + urlParam;
            } else {
                requestUrl = pageUrl + "?" + urlParam;
            }

            f.b("request url:" + requestUrl);
            webView.loadUrl(requestUrl);
        }
    }

    private void setupWebView() {
        jsBridge = new JsBridge(webView, this);
        // Page scripts reach the jsBridge methods through a global object named "android".
        webView.addJavascriptInterface(jsBridge, "android");//添加js监听 这样html就能调用客户端
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);//设置进度值
                // The bar hides only at exactly 100 and reappears for any other value, so later
                // navigations show it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);//不显示进度
                } else {
                    progressBar.setVisibility(View.VISIBLE);//显示进度
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String receivedTitle) {
                super.onReceivedTitle(view, receivedTitle);
                if (TextUtils.isEmpty(title)) {
                    setTitle(receivedTitle);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means the app must answer this callback itself, through
                // showPhotoChooser and onActivityResult.
                fileCallback = filePathCallback;
                showPhotoChooser();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // 地理位置授权
                if (PermissionUtils.haveLocation(getBaseContext())) {
                    // invoke(origin, allow, retain) grants access and asks WebView to remember the
                    // grant for this origin.
                    callback.invoke(origin, true, true);
                } else {
                    // Only one pending prompt is kept; a second prompt before the permission
                    // result replaces the first.
                    geoOrigin = origin;
                    geoCallback = callback;
                    PermissionUtils.askLocationPermissions(HHBrowserAct.this);
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                f.b("url --->" + url);

                // http, https and other URLs that URLUtil accepts are left to the WebView;
                // everything else falls through to native handling and always returns true, so the
                // WebView never loads it, even when a handler throws.
                if (URLUtil.isValidUrl(url))
                    return false;

                try {
                    // Payment success shows a tip, asks the home screen to refresh, then closes
                    // this page.
                    if (TextUtils.equals(url.toLowerCase(), paySuccessUrl.toLowerCase())) {
                        LoadingDialog loadingDialog = new LoadingDialog();
                        loadingDialog.showSuccess(HHBrowserAct.this, getString(R.string.hh_sdk_pay_success_tips));
                        HomeBus.notifyRefresh();
                        finish();
                    } else if (TextUtils.equals(url.toLowerCase(), memberPaySuccessUrl.toLowerCase())) {
                        finish();
                    } else if (TextUtils.equals(url.toLowerCase(), homeUrl.toLowerCase())) {
                        SDKRoute.home(HHBrowserAct.this, null);
                    } else if (TextUtils.equals(url.toLowerCase(), "back://goHome".toLowerCase())) {
                        finish();
                    } else if (url.toLowerCase().startsWith("hhdoctor://call")) {
                        // 呼叫通话
                        startCall(url);
                    } else if (url.startsWith("hhdoctor://vipSelect")) {
                        // 打开套餐selector
                        openVipSelect();
                    } else if (url.startsWith("hhdoctor://healthUploadFile")) {
                        handleUploadUrl(url);
                    } else {
                        // Any unrecognised scheme is treated as an intent URI and handed to
                        // another app.
                        openExternalUrl(url);
                    }
                } catch (Exception e) {
                    f.b(e.toString());
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                try {
                    // Every certificate error cancels the load; there is no path that proceeds.
                    handler.cancel();
                } catch (Exception e) {
                    f.b("onReceivedSslError error:" + e.getMessage());
                }
            }
        });
    }

    private void handleUploadUrl(String url) {
        String[] parts = url.split("orderId=");
        if (parts.length == 2) {
            String orderId = parts[1];
            String pageUrl = buildUploadUrl(orderId);
            loadPageUrl(pageUrl, false);
        }
    }

    private String buildUploadUrl(String orderId) {
        String url = "/hhsdk/#/pages/upload/health_report?orderId=" + orderId;
        // The relative hash route is turned into a full URL here, and loadPageUrl then appends the
        // usual parameters.
        return MessageUrlBuilder.buildUrl(url);
    }

    private void openVipSelect() {
        try {
            // With flags 0 the string is parsed as a plain URI, giving a VIEW intent; setPackage
            // limits resolution to this app.
            Intent intent = Intent.parseUri("hh301://vip_select", 0);
            intent.setPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void openExternalUrl(String url) throws URISyntaxException {
        // For intent:// - scheme
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy returns.
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and leaves the activity only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page whose URL contains "app/pay-middle-page" is reloaded on every resume, for example
        // when returning from another app.
        if (null != webView && isPayMiddlePage(webView.getUrl())) {
            webView.reload();
            f.c("reload url - " + webView.getUrl());
        }
    }

    private boolean isPayMiddlePage(String url) {
        if (TextUtils.isEmpty(url)) return false;
        return url.contains("app/pay-middle-page");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hh_menu_close, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up button behaves like back, while the close item below finishes
            // regardless of history.
            if (null != webView && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        } else if (item.getItemId() == R.id.close) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * openType is ignored; type, title and payload are forwarded to CallTracker.
     */
    @Override
    public void startPay(String type, String title, String payload, String openType) {
        // 跳转支付
        CallTracker.startPay(this, type, title, payload);
    }

    private void showPhotoChooser() {
        // If any of the three permissions is missing, they are requested and the chooser is
        // answered with null at once. The current upload ends empty, and the 10002 result does not
        // reopen the chooser, so the page must ask again.
        if (!PermissionUtils.haveCamera(this)
                || !PermissionUtils.haveReadSdcard(this)
                || !PermissionUtils.haveWriteSdCard(this)) {
            PermissionUtils.askMediaPermissions(this);
            try {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
            } catch (Exception e) {
                f.b("onActivityResult else error:" + e.getLocalizedMessage());
            }

            return;
        }

        String[] imagePicker = getResources().getStringArray(R.array.hp_sdk_select_photo);
        HHUIBottomSheet bottomSheet = new HHUIBottomSheet.BottomSheetBuilder(this)
                .addItem(imagePicker[0])
                .addItem(imagePicker[1])
                .addItem(imagePicker[2])
                .setOnItemClickListener((dialog, view, position, text) -> onPhotoOptionSelected(dialog, view, position, text))
                .build();
        // The sheet cannot be dismissed by back or an outside tap, so one of the three options,
        // each of which leads to fileCallback being answered, must be picked.
        bottomSheet.prepare();
        bottomSheet.setCancelable(false);
        bottomSheet.setCanceledOnTouchOutside(false);
        bottomSheet.show();
    }

    /**
     * Positions follow the array order: 0 camera, 1 picker, 2 answers the chooser with null
     * directly.
     */
    private void onPhotoOptionSelected(HHUIBottomSheet dialog, View v, int position, String text) {
        dialog.dismiss();
        switch (position) {
            case 0:
                // The returned path is kept for the 10006 result.
                photoPath = SDKRoute.onTakePhoto(HHBrowserAct.this);
                break;
            case 1:
                SDKRoute.pickers(HHBrowserAct.this, 1);
                break;
            case 2:
                if (null != fileCallback) {
                    fileCallback.onReceiveValue(null);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK answers the chooser with null.
        if (resultCode == Activity.RESULT_OK) {
            try {
                switch (requestCode) {
                    case 10006:
                        // If photoPath is empty, the callback is not answered here.
                        if (fileCallback != null && !TextUtils.isEmpty(photoPath)) {
                            File file = new File(photoPath);
                            Uri[] uri = new Uri[]{Uri.fromFile(file)};
                            fileCallback.onReceiveValue(uri);
                        }
                        break;

                    // Wraps the single data.getData() URI in an array; a null URI still produces a
                    // one-element array holding null.
                    case 10007:
                        if (data != null) {
                            try {
                                Uri uri = data.getData();
                                List<Uri> uris = new ArrayList<>();
                                uris.add(uri);
                                Uri[] choiceFiles = new Uri[uris.size()];
                                if (fileCallback != null) {
                                    fileCallback.onReceiveValue(uris.toArray(choiceFiles));
                                }
                            } catch (Exception e) {
                                f.b("onSelectPhoto error:" + e.getMessage());
                            }
                        }
                        break;

                    case 10005:
                        if (data != null) {
                            // An empty or null result list leaves the callback unanswered.
                            List<Uri> uris = Matisse.obtainResult(data);
                            if (null != uris && !uris.isEmpty()) {
                                Uri[] choiceFiles = new Uri[uris.size()];
                                if (fileCallback != null) {
                                    fileCallback.onReceiveValue(uris.toArray(choiceFiles));
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                f.b("onActivityResult error:" + e.getLocalizedMessage());
            }
        } else {
            try {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
            } catch (Exception e) {
                f.b("onActivityResult else error:" + e.getLocalizedMessage());
            }
        }
        // super is called after handling, whatever the outcome.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 匹配呼叫视图返回
    private void startCall(String url) {
        try {
            Uri uri = Uri.parse(url);
            String type = uri.getQueryParameter("callType");
            String userToken = uri.getQueryParameter("userToken");

            if (TextUtils.isEmpty(userToken)) {
                HHCall.create(this).call(CallType.all.getCode());
            } else {
                VerifyLauncher.launch(this, type, userToken);
            }
        } catch (Exception e) {
            f.b("doCall error:" + e.getMessage());
            HHCall.create(this).call(CallType.all.getCode());
        }
    }

    /**
     * 开始开启人脸识别
     */
    private void requestFaceVerifyUrl(boolean guardianMode) {
        try {
            // The mode is stored before the permission check so that the retry in
            // onRequestPermissionsResult reuses it.
            faceVerifyGuardian = guardianMode;

            if (PermissionUtils.havePermission(this)) {
                new FaceVerifyRequest(this)
                        .request(faceVerifyView.getUserInfo(), serviceType, faceVerifyGuardian);
            } else {
                waitingPermission = true;
                PermissionUtils.askForPermissions(HHBrowserAct.this);
            }
        } catch (Exception e) {
            f.b("doGetFaceVerifyUrl Error:" + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10003) {
            geoCallback.invoke(geoOrigin, true, true);
            geoCallback = null;
            geoOrigin = null;
            return;
        } else if (requestCode == 10002) {
            // 多媒体权限设置监听
            return;
        }
        if (PermissionUtils.havePermission(this)) {
            if (waitingPermission) {
                requestFaceVerifyUrl(faceVerifyGuardian);
            }
        }else{
            new LoadingDialog().showError(this, getString(R.string.hp_call_permission_tips));
        }
    }
}
