/*
 * Shows a list of medical records obtained through the HHDoctor SDK, and starts a video
 * consultation call from the same screen. onCreate sets up the list and signs in with the records
 * mode. signInHeHuan fetches a sign from CameraApi, caches it as JSON, and initialises and logs in
 * to HHDoctor. handleSignResult then branches on the mode string: the records mode loads the list,
 * and the call mode places a call. Item clicks and fetchRecords read the user token back from that
 * cached entry. relogin restores the app's own IM login and calling singletons, after a records
 * sign-in and when a call ends.
 */
package com.obdarex.homecamera.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.c.LoginCallback;
import com.galmenix.android.sdk.config.DeviceType;
import com.galmenix.android.sdk.config.HHPushConfig;
import com.galmenix.android.sdk.config.HHSDKOptions;
import com.galmenix.android.sdk.model.HHCallInfo;
import com.obdarex.common.util.Prefs;
import com.obdarex.homecamera.R;
import com.obdarex.homecamera.adapter.MediaRecordsAdapter;
import com.obdarex.homecamera.bean.HeHuanSignResult;
import com.obdarex.homecamera.bean.MedicRecordsInfo;
import com.obdarex.homecamera.bean.MedicRecordsResult;
import com.obdarex.homecamera.dialog.NameAndIdCardDialog;
import com.obdarex.homecamera.api.CameraApi;
import com.obdarex.homecamera.qrcode.ScanResultCallback;
import com.obdarex.homecamera.util.LoginManager;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.liteav.trtccalling.TUICallingImpl;
import com.tencent.liteav.trtccalling.model.TRTCCalling;
import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

import java.util.ArrayList;
import java.util.List;

public class MediaRecordsListActivity extends BaseActivity {

    private static String TAG = MediaRecordsListActivity.class.getSimpleName();
    /**
     * Name of the SPUtils file that holds the sign result as JSON under the "hehuanuser" key.
     * signInHeHuan writes that entry, and both the item click handler and fetchRecords parse it
     * again to get the token.
     */
    public static String heHuanPrefsName = "he_huan_sp";
    RecyclerView recyclerView;
    RelativeLayout nowWzLayout;
    LinearLayout emptyLayout;
    TextView leftText;
    TextView contentText;
    private Toolbar toolbar;
    private MediaRecordsAdapter adapter;
    private View headerView;
    /**
     * Requested before a call starts. PermissionUtils.isGranted must report every one of them
     * granted for the request step to be skipped.
     */
    public String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET};

    /**
     * Only a starting value. initRecyclerView replaces it with the real screen width before using
     * it to size the header.
     */
    int screenWidth = 500;
    /**
     * Mode strings are passed through signInHeHuan into handleSignResult, which compares them with
     * StringUtils.equals to choose between placing a call and loading the record list.
     */
    private String callMode = "call";
    private String recordsMode = "mediarecords";

    private String coverUrl = "http://static.vendor.example/upload/article/2023-08-31/1693483911510.png";

    @Override
    public int getLayoutId() {
        return R.layout.activity_mediarecords;
    }


    @Override
    public void applyImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.commonColor).statusBarDarkFont(true).navigationBarColor(R.color.white).navigationBarDarkIcon(true).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before sign-in starts, because the records path ends in
        // showRecords, which writes into adapter and emptyLayout.
        loading("请稍后");
        initRecyclerView();
        signInHeHuan(recordsMode);
    }

    @Override
    public void initViews() {
        super.initViews();
        recyclerView = findViewById(R.id.recyclerview);
        nowWzLayout = findViewById(R.id.relNowWz);
        leftText = findViewById(R.id.tvLeft);
        emptyLayout = findViewById(R.id.linEmptyView);
        contentText = findViewById(R.id.tvContent);
        toolbar = findViewById(R.id.toolbar);

        ImmersionBar.setTitleBar(this, toolbar);

        setClickListeners(nowWzLayout, leftText);
    }

    /**
     * Builds the vertical list, sends item clicks to the record detail page, and adds a cover
     * header whose height follows the screen width.
     */
    private void initRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);//禁止嵌套滑动
        recyclerView.setHasFixedSize(true);//item高度固定，提升性能
        recyclerView.setFocusable(false);//设置View是否可以获得焦点
        recyclerView.postInvalidate();

        adapter = new MediaRecordsAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MedicRecordsInfo item = MediaRecordsListActivity.this.adapter.getItem(position);
                SPUtils spUtils = SPUtils.getInstance(heHuanPrefsName);
                // The token is not kept in a field. It is parsed from the cached sign JSON on
                // every click, so a click with no cached entry, or with an entry lacking
                // userToken, ends in the toast below.
                String hehuanuser = spUtils.getString("hehuanuser", "");
                String userToken = "";
                if (!StringUtils.isEmpty(hehuanuser)) {
                    // 有缓存用户数据，直接给予信息
                    HeHuanSignResult signResult = GsonUtils.fromJson(hehuanuser, HeHuanSignResult.class);
                    userToken = signResult != null && !StringUtils.isEmpty(signResult.userToken) ? signResult.userToken : "";
                }
                if (StringUtils.isEmpty(userToken)) {
                    showToast("服务出错请重新进入页面");
                    LogUtils.d(TAG, "hersdk getRecordList...userToken 为空");
                    return;
                }
                // The SDK builds the detail page URL from the token and the record id, which
                // fetchRecordsByKey stored as text.
                String uri = HHDoctor.getMedicDetailUrl(MediaRecordsListActivity.this, userToken, item.medicRecordId);
                WebActivity.gotoWebActivity(MediaRecordsListActivity.this, uri, "病例详情");
            }
        });

        // Inflated against the list as parent but not attached (false), so the XML layout params
        // are kept and addHeaderView does the attaching.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_medialist_layout, recyclerView, false);
        adapter.addHeaderView(headerView);
        ImageView ivCover = headerView.findViewById(R.id.ivCover);
        RelativeLayout relContent = headerView.findViewById(R.id.relContent);

        // A transparent drawable shows while the cover loads, and a plain colour shows if the load
        // fails.
        Glide.with(this)
                .load(coverUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存源资源和转换后的资源 ，（缓存多个尺寸的图片，本地磁盘占用升高）
                .placeholder(R.drawable.transparent)
                .error(R.color.color_f92)
                .into(ivCover);

        // Worked example: on a 1080 px wide screen, relContent's height becomes (int)(1080 * 0.96)
        // = 1036 px, because the cast truncates 1036.8.
        screenWidth = ScreenUtils.getScreenWidth();
        ViewGroup.LayoutParams linearParams = relContent.getLayoutParams(); //取控件当前的布局参数
        linearParams.height = (int) (screenWidth * 0.96);// 控件的高设为屏幕宽度的0.96倍
        relContent.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // tvLeft closes the page. relNowWz starts the call flow, first asking for the permissions
        // if any is missing. If the user denies them, onDenied does nothing, so the page stays as
        // it is with no message.
        if (view.getId() == R.id.tvLeft) {
            finish();
        } else if (view.getId() == R.id.relNowWz) {
            // 跳转视频通话页面 调用hehuan
            if (!PermissionUtils.isGranted(permissions)) {
                //检查是否有相机和录音权限
                PermissionUtils.permission(permissions).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        checkAndStartCall();
                    }

                    @Override
                    public void onDenied() {
                    }
                }).request();
            } else {
                checkAndStartCall();
            }

        }
    }


    /**
     * Checks the real-name status on the server before a call. A realStatus of 1 goes straight to
     * sign-in with callMode. Any other value, or a missing one, opens the name and ID card dialog,
     * and sign-in runs only after onVerified. The branch is posted to the main handler because it
     * shows a dialog and the loading view. A request error shows a toast, with empty text when the
     * message is null.
     */
    public void checkAndStartCall() {
        CameraApi.fetchRealStatus(result -> {
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // realStatus is boxed, so it is null-checked before the comparison
                            // with 1; unboxing a null would throw.
                            if (result.getD() != null && result.getD().realStatus != null && result.getD().realStatus == 1) {
                                loading("请稍后");
                                signInHeHuan(callMode);
                            } else {
                                // 真实姓名和身份证校验
                                NameAndIdCardDialog.show(MediaRecordsListActivity.this, new NameAndIdCardDialog.VerifyListener() {
                                    @Override
                                    public void onVerified() {
                                        loading("请稍后");
                                        signInHeHuan(callMode);
                                    }

                                    @Override
                                    public void onCancel() {
                                        // 取消
                                    }

                                });
                            }
                        }
                    });
                    return null;
                },
                (error, code) -> {
                    showToast(error == null ? "" : error);
                    return null;
                });
    }

    /**
     * Called from the CameraApi callbacks in fetchRecordsByKey. The view changes are posted to the
     * main handler. On failure or an empty list, only the empty view is shown, and any rows
     * already in the adapter stay in place.
     */
    public void showRecords(boolean resultSuccess, List<MedicRecordsInfo> medicRecordsInfos) {
        hideLoading();
        // 处理结果
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (resultSuccess && !CollectionUtils.isEmpty(medicRecordsInfos)) {
                    emptyLayout.setVisibility(View.GONE);
                    adapter.setNewData(medicRecordsInfos);
                } else {
                    // 无列表资料
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Signs in to HHDoctor for the given mode. It logs out of TUILogin and uninitialises
     * V2TIMManager, then waits 200 ms before requesting a sign. Both logout callbacks are empty,
     * so the delay, not logout completion, decides when the request starts. Every outcome reaches
     * handleSignResult on the main thread: success passes the server's sign data, and a request or
     * SDK login failure passes null.
     */
    private void signInHeHuan(final String mode) {
        // 视频模式和图文模进行hehuan登录 切换logout再login
        // 先登出
        TUILogin.logout(new TUICallback() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess() {

            }
        });

        V2TIMManager.getInstance().unInitSDK();
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                CameraApi.fetchHeHuanSign(result -> {
                            // 登录成功，同时初始化sdk 和 登录，在执行
                            SPUtils spUtils = SPUtils.getInstance(heHuanPrefsName);
                            // The entry is written before the SDK login result is known. Later
                            // token reads therefore see this value even when login then fails.
                            spUtils.put("hehuanuser", GsonUtils.toJson(result.getD()));
                            // 初始化sdk后再登录
                            initHeHuanSdk(result.getD().pid, result.getD().userToken, new ScanResultCallback() {
                                @Override
                                public void onSuccess(Object res) {
                                    ThreadUtils.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleSignResult(mode, true, result.getD(), "");
                                        }
                                    });
                                }

                                @Override
                                public void onError(int code, String message) {
                                    ThreadUtils.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleSignResult(mode, false, null, "");
                                        }
                                    });
                                }
                            });
                            return null;
                        },
                        (message, code) -> {
                            ThreadUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    handleSignResult(mode, false, null, "");
                                }
                            });
                            return null;
                        });
            }
        }, 200);


    }


    /**
     * Hands the session back from HHDoctor to the app. It logs the SDK out and uninitialises
     * V2TIMManager. After 300 ms it logs in to TRTC again with the imUserId and imSign values
     * stored in Prefs, and then rebuilds the calling singletons.
     */
    private void relogin() {
        HHDoctor.logOut(getApplicationContext());
        V2TIMManager.getInstance().unInitSDK();
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String imUserId = Prefs.INSTANCE.getString("imUserId");
                String sign = Prefs.INSTANCE.getString("imSign");
                LoginManager.INSTANCE.loginTrtc(imUserId, sign);
                reinitCallingSdk();
            }
        }, 300);

    }

    /**
     * Both calling singletons are destroyed first and created again with the application context.
     * ServiceInitializer.init runs between the destroy and create steps.
     */
    public void reinitCallingSdk() {
        // sdk重新初始化
        TRTCCalling.destroySharedInstance();
        TUICallingImpl.destroySharedInstance();
        new ServiceInitializer().init(getApplicationContext());
        TRTCCalling.sharedInstance(getApplicationContext());
        TUICallingImpl.sharedInstance(getApplicationContext());
    }

    /**
     * Routes a finished sign-in. In call mode it hides loading and starts an HHDoctor call with
     * the token. Call end, no answer, call failure and the a(int) callback each run relogin; the
     * other callbacks do nothing. In records mode it runs relogin and then fetchRecords, which
     * reads the token from the cache rather than from signResult. A failure hides loading and
     * shows the busy toast. imUserId is not read.
     */
    public void handleSignResult(String mode, boolean success, HeHuanSignResult signResult, String imUserId) {
        if (success) {
            // 登录成功，根据模式，进行不同的跳转
            if (StringUtils.equals(mode, callMode)) {
                // 跳转视频界面，调用hehuan sdk接口
                hideLoading();
                // signResult is non-null here, because signInHeHuan passes success only together
                // with the server's sign data.
                HHDoctor.call(MediaRecordsListActivity.this, signResult.userToken, new com.galmenix.android.sdk.c.CallListener() {
                    @Override
                    public void onRinging() {

                    }

                    @Override
                    public void onAccepted() {

                    }

                    @Override
                    public void onCallEnded() {
                        relogin();
                    }

                    @Override
                    public void a(int code) {
                        relogin();
                    }

                    @Override
                    public void b(String message) {

                    }

                    @Override
                    public void onCallUnanswered() {
                        relogin();
                    }

                    @Override
                    public void g() {

                    }

                    @Override
                    public void e() {

                    }

                    @Override
                    public void c() {

                    }

                    @Override
                    public void onCallFailed(String message) {
                        relogin();
                    }

                    @Override
                    public void onCallCreated(HHCallInfo hhCallInfo) {

                    }
                });

            } else if (StringUtils.equals(mode, recordsMode)) {
                // 查看列表
                hideLoading();
                // 登录成功，获取record数据
                relogin();
                // Runs right after relogin is scheduled; relogin's own work waits 300 ms, so the
                // record request is not held back by it.
                fetchRecords(this);
            }

        } else {
            hideLoading();
            // 登录失败
            showToast("视频医生繁忙请稍后再试");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * pid configures the SDK, and userToken is used for the login that follows.
     * Portrait only, camera on, debug and dev off.
     */
    public void initHeHuanSdk(String pid, String userToken, ScanResultCallback callback) {
        HHSDKOptions hhsdkOptions = new HHSDKOptions(pid);
        hhsdkOptions.isDebug = false; // 日志开关
        hhsdkOptions.mDeviceType = DeviceType.NORMAL;
        hhsdkOptions.dev = false;
        hhsdkOptions.isOpenCamera = true;
        hhsdkOptions.mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        hhsdkOptions.pushConfig = new HHPushConfig();
        HHDoctor.init(getApplicationContext(), hhsdkOptions);

        // Login is posted 100 ms after init rather than run directly. The callback is forwarded so
        // that its outcome reaches handleSignResult through signInHeHuan.
        ThreadUtils.getMainHandler().postDelayed(() -> loginDoctorSdk(userToken, callback), 100);
    }

    /**
     * Maps the HHDoctor login result onto the ScanResultCallback. Any error becomes onError(-1,
     * ...), and success becomes onSuccess with a fixed message. A null callback is allowed; the
     * result is then only logged.
     */
    private void loginDoctorSdk(String token, ScanResultCallback callback) {
        HHDoctor.login(getApplicationContext(), token, new LoginCallback() {
            @Override
            public void onError(String message) {
                LogUtils.d(TAG, "家圆服务初始化失败...参数错误" + message);
                if (callback != null) {
                    callback.onError(-1, "参数错误");
                }
            }

            @Override
            public void onSuccess() {
                LogUtils.d(TAG, "家圆服务初始化成功...");
                if (callback != null) {
                    callback.onSuccess("家圆服务初始化成功...");
                }
            }
        });
    }

    public void fetchRecords(Context context) {
        if (context == null) {
            LogUtils.d(TAG, "hersdk getRecordList...context 为空");
            return;
        }
        SPUtils spUtils = SPUtils.getInstance(heHuanPrefsName);
        String hehuanuser = spUtils.getString("hehuanuser", "");
        String userToken = "";
        if (!StringUtils.isEmpty(hehuanuser)) {
            // 有缓存用户数据，直接给予信息
            HeHuanSignResult signResult = GsonUtils.fromJson(hehuanuser, HeHuanSignResult.class);
            userToken = signResult != null && !StringUtils.isEmpty(signResult.userToken) ? signResult.userToken : "";
        }
        if (StringUtils.isEmpty(userToken)) {
            LogUtils.d(TAG, "hersdk getRecordList...userToken 为空");
            return;
        }
        String uri = HHDoctor.getMedicListUrl(context, userToken);
        if (!StringUtils.isEmpty(uri)) {
            Uri uriData = Uri.parse(uri);
            if (uriData != null) {
                String fragment = uriData.getFragment();
                if (fragment != null) {
                    // Prefixing a scheme and the host makes the fragment parse as a full URL, so
                    // getQueryParameter can read its query part.
                    Uri data = Uri.parse("http://" + uriData.getHost() + fragment);
                    String key = data.getQueryParameter("key");
                    if (key != null) {
                        fetchRecordsByKey(key);
                    }
                }
            }
        }
    }


    /***
     * 获取病例记录
     * */
    private void fetchRecordsByKey(String key) {
        CameraApi.fetchMedicRecords(key, result -> {
                    if (result != null && result.getC() == 0 && result.getD() != null && result.getD().data != null && result.getD().data.patient != null && !CollectionUtils.isEmpty(result.getD().data.patient.medicrecords)) {
                        List<MedicRecordsResult.DataBean.PatientBean.MedicrecordsBean> medicrecordsBeans = result.getD().data.patient.medicrecords;
                        List<MedicRecordsInfo> medicRecordsInfos = new ArrayList<>();
                        for (int i = 0; i < medicrecordsBeans.size(); i++) {
                            MedicRecordsInfo medicRecordsInfo = new MedicRecordsInfo();
                            MedicRecordsResult.DataBean.PatientBean.MedicrecordsBean medicrecordsBean = medicrecordsBeans.get(i);
                            medicRecordsInfo.createTime = medicrecordsBean.createTime;
                            medicRecordsInfo.patientName = medicrecordsBean.patientName;
                            // When the summary is missing, diagnose and diseaseDescn fall back to
                            // "", but doctorName and doctorDept keep their defaults because the
                            // block below is skipped.
                            medicRecordsInfo.diagnose = medicrecordsBean.medicRecordSummaryData == null ? "" : medicrecordsBean.medicRecordSummaryData.diagnose;
                            if (medicrecordsBean.medicRecordSummaryData != null && medicrecordsBean.medicRecordSummaryData.medicRecordDoctorData != null) {
                                medicRecordsInfo.doctorName = medicrecordsBean.medicRecordSummaryData.medicRecordDoctorData.name;
                                medicRecordsInfo.doctorDept = medicrecordsBean.medicRecordSummaryData.medicRecordDoctorData.dept;
                            }
                            medicRecordsInfo.diseaseDescn = medicrecordsBean.medicRecordSummaryData == null ? "" : medicrecordsBean.medicRecordSummaryData.diseaseDescn;
                            // The key, the record's createTime as followTime, and the patientId
                            // are appended as query parameters by plain string joining.
                            medicRecordsInfo.detailWebUrl = "https://api.vendor.example/h5/images/hehuan/detail/index.html" + "?key=" + key + "&" + "followTime=" + medicRecordsInfo.createTime + "&" + "patientId=" + medicrecordsBean.patientId;
                            medicRecordsInfo.medicRecordId = String.valueOf(medicrecordsBean.medicRecordId);
                            medicRecordsInfos.add(medicRecordsInfo);

                        }
                        if (CollectionUtils.isEmpty(medicRecordsInfos)) {
                            return null;
                        }
                        showRecords(true, medicRecordsInfos);
                    } else {
                        showRecords(false, null);
                    }
                    return null;
                },
                (message, code) -> {
                    showRecords(false, null);
                    return null;
                });
    }

}
