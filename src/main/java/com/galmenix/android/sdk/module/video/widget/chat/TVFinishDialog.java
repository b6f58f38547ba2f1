/*
 * Shows a cancelable dialog with a QR code and a countdown that closes it when the count runs out.
 * The constructor posts a main-thread runnable that ticks once a second from 30. On even counts it
 * asks TVQrRetDC for a new code, and the result comes back through onResult to be loaded with
 * Glide. The close button, the countdown's end and dismissPrevious all go through dismiss(), which
 * stops the ticks, clears the CallManager flag set in onCreate and notifies the listener.
 * showDialog keeps one static instance so a new dialog first dismisses the one still showing.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.f;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.module.call.CallManager;
import com.galmenix.android.sdk.module.video.comment.HHBaseCenterDialog;
import com.galmenix.android.sdk.module.video.widget.chat.qr.TVQrResultData;
import com.galmenix.android.sdk.module.video.widget.chat.qr.TVQrRetDC;
import com.galmenix.android.sdk.uikit.utils.DensityUtils;

public class TVFinishDialog extends HHBaseCenterDialog implements ResultCallback {
    /**
     * Last dialog opened by showDialog; it is cleared only when dismissPrevious actually dismisses
     * it.
     */
    public static TVFinishDialog instance = null;
    private ImageView qrImage;
    private TextView countdownText;
    /**
     * Seconds left; a QR refresh is requested only while this is even.
     */
    private int countdown = 30; // 倒计时的初始值
    private Handler handler = new Handler(Looper.getMainLooper());
    private Long intervalMillis = 1000L;
    private TVQrRetDC qrRetDc = null;
    /**
     * Set by dismiss(); the tick runnable reads it to decide whether to post itself again.
     */
    private boolean dismissed = false; // 标记是否已经调用过 dismiss
    private ImageView qrBg;
    private LinearLayout container;
    private TextView closeView;

    public TVFinishDialog(Context context) {
        super(context);
        setContentView(R.layout.hh_sdk_tv_finish_dialog_layout);
        // The QR source must exist before the first tick, because the runnable returns without
        // reposting when it is null.
        qrRetDc = new TVQrRetDC(getContext());
        // 开始倒计时
        startCountdown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallManager.getInstance().setDialogShowing(true);
    }

    private void dismissIfCountdownEnded() {
        if (countdown <= 0) {
            dismissed = false;
            dismiss();
        }
    }

    private void updateCountdownText() {
        // Guards ticks that run while onContentViewReady has not yet bound the view.
        if (countdownText != null) {
            // 更新倒计时文本
            String template = getContext().getString(R.string.hh_tv_qr_countdown);
            countdownText.setText(String.format(template,this.countdown));
        }
    }

    private void startCountdown() {
        handler.post(countdownRunnable);
    }

    /**
     * With the count starting at 30, ticks show 30 down to 0, and the tick at 0 dismisses the
     * dialog and is the last one.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning here ends the countdown for good, since nothing posts the runnable again.
            if (qrRetDc == null) {
                return;
            }

            if (countdown % 2 == 0) {
                qrRetDc.getQr(TVFinishDialog.this::onResult);
            }

            // 更新倒计时文本
            updateCountdownText();

            // 倒计时归零时关闭
            dismissIfCountdownEnded();

            // Decremented after the display, so the first tick shows 30 rather than 29.
            countdown--;

            // 如果倒计时结束，停止倒计时
            if (!dismissed) {
                // 继续倒计时
                handler.postDelayed(this, intervalMillis);
            }
        }
    };

    @Override
    protected void onContentViewReady() {
        qrImage = findViewById(R.id.hh_iv_tv_qr);
        countdownText = findViewById(R.id.hh_tv_tv_qr_countdown);
        container = findViewById(R.id.hh_layout_container);
        closeView = findViewById(R.id.hh_tv_qr_close);
        bindCloseClick();
        adjustLayout();
    }

    private void bindCloseClick() {
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Sizes the QR square and margins from the screen. On 1920x1080, bgHeight is 360 and bgWidth
     * 640, which gives a 360 px QR, 72 px side margins, a 38 px top margin and a 51 px bottom
     * margin.
     */
    private void adjustLayout() {
        int windowWidth = DensityUtils.getScreenWidth(getContext());
        int windowHeight = DensityUtils.getScreenHeight(getContext());
        int bgHeight = windowHeight / 3;
        int bgWidth = windowWidth / 3;
        int leftMargin = bgHeight / 5;

        LinearLayout.LayoutParams qrImageLayout = (LinearLayout.LayoutParams) qrImage.getLayoutParams();
        LinearLayout.LayoutParams containerLayout = (LinearLayout.LayoutParams) container.getLayoutParams();
        qrImageLayout.height = Math.min(bgHeight, bgWidth);
        qrImageLayout.width = Math.min(bgHeight, bgWidth);
        containerLayout.leftMargin = leftMargin;
        containerLayout.rightMargin = leftMargin;
        containerLayout.topMargin = (int) (0.06 * bgWidth);
        containerLayout.bottomMargin = (int) (0.08 * bgWidth);
    }


    @Override
    protected boolean isCancelable() {
        return true;
    }


    /**
     * 关闭回调
     */
    public interface DismissListener {
        void onDialogDismiss();
    }

    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        dismissed = true; // 更新标记状态
        // Removing the pending tick stops the countdown whichever path called dismiss().
        handler.removeCallbacks(countdownRunnable);
        CallManager.getInstance().setDialogShowing(false);
        if(dismissListener != null){
            dismissListener.onDialogDismiss();
        }

    }

    /**
     * Returns null after logging when building or showing the dialog throws.
     */
    public static TVFinishDialog showDialog(Context context, DismissListener dismissListener) {
        dismissPrevious();

        try {
            TVFinishDialog dialog = new TVFinishDialog(context);
            // Kept, with its activity, so the next showDialog dismisses it.
            instance = dialog;
            // A dialog with no owner activity is skipped by dismissPrevious.
            if (context instanceof Activity) dialog.setOwnerActivity((Activity) context);
            dialog.setDismissListener(dismissListener);
            // 打开dialog
            dialog.show();
            return dialog;
        } catch (Exception e) {
            f.b("RealNameDialog error:" + e.getMessage());
            return null;
        }
    }

    public static void dismissPrevious() {
        try {
            // Only a dialog that is showing and has an owner activity is dismissed; any exception
            // is swallowed and the reference then stays.
            if (instance != null
                    && instance.isShowing()
                    && instance.getOwnerActivity() != null) {
                instance.dismiss();
                instance = null;
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onResult(boolean success, String msg) {
        if (success) {
            // A failed request leaves the current code on screen.
            loadQrCode(qrRetDc.mData);
        }
    }

    private void loadQrCode(TVQrResultData data) {
        if (data == null) {
            return;
        }

        if (data.qrCode != null && qrImage != null) {
            try {
                // The application context is preferred when it is set. The current drawable acts
                // as placeholder, so the old code stays visible while the new one loads, and
                // refreshed codes are kept out of the disk cache.
                Glide.with(AppConfig.appContext == null ? getContext() : AppConfig.appContext).load(data.qrCode)
                        .placeholder(qrImage.getDrawable())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(qrImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
