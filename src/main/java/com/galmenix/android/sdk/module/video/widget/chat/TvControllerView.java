/*
 * Builds the TV variant of the chat controller on top of ChatControllerView. initView inflates the
 * TV layout, runs the base setup and binds the views. It then sizes the QR image, enlarges the
 * label text, sets the watermark text and, when configured, loads a watermark image. showQrCode
 * reveals the QR image and its tip. hideExtraControls hides those together with the job button. A
 * job click re-reads the certificate URL and opens the inherited chat dialog.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.f;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.uikit.utils.DensityUtils;

public class TvControllerView extends ChatControllerView {

    ImageView qrImage;//二维码显示
    TextView watermarkText;//水印
    private ImageView watermarkImage;//水印图片
    private LinearLayout photosLayout;//照片拍摄layout

    public TvControllerView(Context context, CertificateProvider certificateProvider) {
        super(context, certificateProvider);
        initView();
    }

    @Override
    void applyVisibility(int visibility) {
    }

    @Override
    protected void initView() {
        inflate(getContext(), R.layout.hh_chat_tv_controller_layout, this);
        super.initView();
        findViewById(R.id.hh_tv_showJob).setOnClickListener(v -> onShowJobClick(v));
        qrImage = findViewById(R.id.iv_qr);
        watermarkText = findViewById(R.id.watermark);
        watermarkImage = findViewById(R.id.hh_watermark_image);
        photosLayout = findViewById(R.id.photos_layout);
        adjustQrSize();
        refreshTextSize();
        applyWatermark();

        // The watermark image URL is read from UserManager only when this setting is on.
        if (AppConfig.showWatermarkImage) {
            showWaterMark(UserManager.getWatermarkUrl(getContext()));
        }
    }

    private void onShowJobClick(View view) {
        refreshCertificate();
    }

    public void showQrCode(String url) {
        try {
            findViewById(R.id.iv_qr).setVisibility(View.VISIBLE);
            // This also makes the tip visible again after adjustQrSize hid it for a zero size.
            findViewById(R.id.tv_qr_tip).setVisibility(View.VISIBLE);
            Glide.with(getContext()).asBitmap().load(url).apply(new RequestOptions().centerInside()).into(qrImage);
        } catch (Exception e) {
            f.b("showQrCode error:" + e.getMessage());
        }
    }

    private void refreshCertificate() {
        certificateUrl = certificateProvider.getCertificateUrl();
        showChatDialog();
    }

    /**
     * 自适应
     */
    private void adjustQrSize() {
        // Multiplying before dividing keeps the integer result from becoming 0. A 1920 px wide
        // screen gives 320 px and a 1080 px screen gives 180 px.
        int width = DensityUtils.getScreenWidth(getContext()) * 90 / 540;
        // A configured size of 0 or more overrides the screen-based width in dp, while a negative
        // value keeps the computed width. A size of 0 gives a zero-sized image.
        if (AppConfig.qrCodeSize >= 0) {
            width = DensityUtils.dip2px(getContext(), AppConfig.qrCodeSize);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qrImage.getLayoutParams();
        params.height = width;
        params.width = width;

        qrImage.setLayoutParams(params);

        // With a zero-sized QR the tip is hidden, but it keeps its space.
        if (AppConfig.qrCodeSize == 0 && findViewById(R.id.tv_qr_tip) != null) {
            findViewById(R.id.tv_qr_tip).setVisibility(View.INVISIBLE);
        }
    }

    private void applyWatermark() {
        if (watermarkText != null && !TextUtils.isEmpty(AppConfig.watermark)) {
            watermarkText.setText(AppConfig.watermark);
        }
    }

    private void showWaterMark(String url) {
        // An empty URL leaves the watermark image untouched and in its layout state.
        if (!TextUtils.isEmpty(url)) {
            try {
                if (watermarkImage != null) {
                    watermarkImage.setVisibility(VISIBLE);
                    Glide.with(getContext()).asBitmap().load(url).apply(new RequestOptions().centerInside()).into(watermarkImage);
                }
            } catch (Exception e) {
                f.b("showWaterMark  error:" + e.getMessage());
            }
        }
    }

    /**
     * INVISIBLE hides the job button, tip and QR but keeps their space, so the rest of the layout
     * does not shift.
     */
    public void hideExtraControls() {
        if (findViewById(R.id.hh_tv_showJob) != null) {
            findViewById(R.id.hh_tv_showJob).setVisibility(INVISIBLE);
        }

        if (findViewById(R.id.tv_qr_tip) != null) {
            findViewById(R.id.tv_qr_tip).setVisibility(INVISIBLE);
        }

        if (findViewById(R.id.iv_qr) != null) {
            findViewById(R.id.iv_qr).setVisibility(INVISIBLE);
        }
    }

    private void refreshTextSize() {
        // Sizes are in sp. If any view is missing, the null access throws, and the sizes after it
        // are skipped and only a log line is written.
        try {
            TextView timeLabel = findViewById(R.id.time_label);
            timeLabel.setTextSize(22);

            TextView handUp = findViewById(R.id.hand_up);
            handUp.setTextSize(22);

            TextView showJob = findViewById(R.id.hh_tv_showJob);
            showJob.setTextSize(18);

            TextView qrTip = findViewById(R.id.tv_qr_tip);
            qrTip.setTextSize(18);
        } catch (Exception ex) {
            f.b("refreshTextSize error:" + ex.getMessage());
        }
    }
}
