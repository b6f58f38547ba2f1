/*
 * Builds the tablet variant of the chat controller on top of ChatControllerView. initView inflates
 * the tablet layout, runs the base setup, and then binds the QR image, watermark text and photo
 * layout. It also sets a fixed dp size for the QR block and applies the configured watermark text.
 * A click on the job button re-reads the certificate URL from the provider and opens the inherited
 * chat dialog.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.uikit.widget.gesturesview.utils.DpUtils;

public class TabletControllerView extends ChatControllerView {

    ImageView qrImage;//二维码显示
    TextView watermarkText;//水印
    LinearLayout photosLayout;//照片拍摄layout

    public TabletControllerView(Context context, CertificateProvider certificateProvider) {
        super(context, certificateProvider);
        initView();
    }

    @Override
    protected void initView() {
        // The layout is attached before super.initView() and before the lookups below.
        inflate(getContext(), R.layout.hh_chat_tablet_controller_layout, this);
        super.initView();
        findViewById(R.id.showJob).setOnClickListener(v -> onShowJobClick(v));
        qrImage = findViewById(R.id.iv_qr);
        watermarkText = findViewById(R.id.watermark);
        photosLayout = findViewById(R.id.photos_layout);
        adjustQrSize();
        applyWatermark();
    }

    @Override
    void applyVisibility(int visibility) {
    }

    private void onShowJobClick(View view) {
        refreshCertificate();
    }

    public void showQrCode(String url) {
        // The whole QR block is made visible before loading, and a failed Glide call is ignored,
        // so the block can show with an empty image.
        findViewById(R.id.qr_layout).setVisibility(View.VISIBLE);
        try {
            Glide.with(getContext()).asBitmap().load(url).apply(new RequestOptions().centerInside()).into(qrImage);
        } catch (Exception e) {
            // ignore
        }
    }

    private void refreshCertificate() {
        // Fetching the URL on every click means the dialog shows the provider's current
        // certificate.
        certificateUrl = certificateProvider.getCertificateUrl();
        showChatDialog();
    }

    /**
     * 自适应
     */
    private void adjustQrSize() {
        // The QR block is 120 dp wide, 60 dp taller than wide and has a 30 dp top margin. At
        // density 2 that is 240 x 360 px with a 60 px margin, and the image inside is a 240 px
        // square.
        int width = (int) DpUtils.dpToPx(getContext(), 120);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.qr_layout).getLayoutParams();
        params.width = width;
        params.height = (int) (DpUtils.dpToPx(getContext(), 60) + width);
        params.topMargin = (int) DpUtils.dpToPx(getContext(),30);
        findViewById(R.id.qr_layout).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) qrImage.getLayoutParams();
        params.height = width;
        params.width = width;
        qrImage.setLayoutParams(params);
    }

    private void applyWatermark() {
        // An empty configured watermark leaves the layout's own text unchanged.
        if (watermarkText != null && !TextUtils.isEmpty(AppConfig.watermark)) {
            watermarkText.setText(AppConfig.watermark);
        }
    }

    public void hideExtraControls() {
        // INVISIBLE keeps the hidden controls' space in the layout.
        if (findViewById(R.id.switch_layout) != null) {
            findViewById(R.id.switch_layout).setVisibility(INVISIBLE);
        }

        if (findViewById(R.id.qr_layout) != null) {
            findViewById(R.id.qr_layout).setVisibility(INVISIBLE);
        }
    }

}
