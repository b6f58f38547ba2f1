/*
 * Scans a QR code with the camera and hands the decoded text to whoever opened the screen. jumpTo
 * stores the callback in a static field and starts the activity. Scanning runs between onStart and
 * onStop. onScanSuccess vibrates, closes the screen and forwards a non-empty result. onDestroy
 * releases the scan view and clears the callback.
 */
package com.obdarex.homecamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.obdarex.homecamera.R;
import com.obdarex.homecamera.qrcode.ScanResultCallback;
import com.obdarex.homecamera.qrcode.ZXingView;
import com.obdarex.homecamera.qrcode.core.QRCodeView;

public class QrScanActivity extends BaseActivity implements View.OnClickListener,QRCodeView.Delegate{

    private static final String TAG = QrScanActivity.class.getSimpleName();
    private ZXingView scanView;
    private TextView backText;

    /**
     * Static so that jumpTo can pass it without putting it in the Intent. Only one callback is
     * held at a time, and each jumpTo replaces it.
     */
    static ScanResultCallback<String> callback;


    public static void jumpTo(Context from, ScanResultCallback<String> resultCallback) {
        callback = resultCallback;
        from.startActivity(new Intent(from, QrScanActivity.class));
    }

    @Override
    public void applyImmersionBar() {
        ImmersionBar.with(this).keyboardEnable(true).statusBarColor(R.color.transparent).statusBarDarkFont(true).navigationBarColor(R.color.white).navigationBarDarkIcon(true).init();
    }

    @Override
    public void initViews() {
        super.initViews();
        scanView = findViewById(R.id.zxingview);
        backText = findViewById(R.id.back_tv);
        scanView.setDelegate(this);
        setClickListenersById(R.id.back_tv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId()==R.id.back_tv){
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scan;
    }

    /**
     * Camera and spot detection restart on every onStart, so returning to the screen resumes
     * scanning. onStop releases the camera.
     */
    @Override
    protected void onStart() {
        super.onStart();
        scanView.startCamera();
        scanView.startSpot();
    }

    @Override
    protected void onStop() {
        super.onStop();
        scanView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanView.destroy();
        callback = null;
    }

    /**
     * 振动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanSuccess(String result) {
        Log.i(TAG, "result:" + result);
        vibrate();
        finish();
        if(callback!=null&&!StringUtils.isEmpty(result)) {
            callback.onSuccess(result);
        }
    }

    /**
     * Adds the dark-light hint once when it turns dark, and strips it, together with any text
     * after it, when light returns. The contains checks keep repeated events from stacking copies.
     */
    @Override
    public void onAmbientBrightnessChanged(boolean isDark) {
        String tipText = scanView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                scanView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                scanView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onOpenCameraError() {
        Log.e(TAG,  "打开相机出错");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanning restarts after any returned result, whatever the request or result code.
        scanView.startSpot();
    }
}
