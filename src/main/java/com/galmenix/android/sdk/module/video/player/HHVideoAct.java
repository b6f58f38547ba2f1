/*
 * Full-screen activity that plays a video from a URL passed in the launching intent. The static
 * startPlay overloads build the intent with url and hideHangup extras, plus mute in the
 * four-argument form; initData calls initViews, which sets window flags and the toolbar, shows or
 * hides the hang-up button, and configures and starts the VideoView. The connecting text is hidden
 * once playback starts, and the lifecycle forwards pause, resume and release to the VideoView.
 */
package com.galmenix.android.sdk.module.video.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.utils.HHStatusBarHelper;

public class HHVideoAct extends HHActivity {
    private TextView connectText;
    private VideoView videoView;

    public static void startPlay(final Context context, final String url,boolean hideHangup){
        try {
            // A null or empty url returns without starting anything and without any feedback to
            // the caller.
            if (TextUtils.isEmpty(url)){
                return;
            }

            final Intent intent = new Intent(context, HHVideoAct.class);
            intent.putExtra("url", url);
            intent.putExtra("hideHangup",hideHangup);
            context.startActivity(intent);
        } catch (Exception e) {
            f.b(e.getMessage());
        }
    }

    /**
     * Same as the three-argument form plus a mute extra; without that extra, initViews reads mute
     * as false.
     */
    public static void startPlay(final Context context, final String url,boolean hideHangup, final boolean mute){
        try {
            if (TextUtils.isEmpty(url)){
                return;
            }

            final Intent intent = new Intent(context, HHVideoAct.class);
            intent.putExtra("url", url);
            intent.putExtra("mute", mute);
            intent.putExtra("hideHangup",hideHangup);
            context.startActivity(intent);
        } catch (Exception e) {
            f.b(e.getMessage());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_hh_video_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initViews();
    }

    private void initViews() {
        keepScreenOn();
        setupToolbar(findViewById(R.id.toolbar));
        HHStatusBarHelper.translucent(this);

        connectText = findViewById(R.id.connect);
        videoView = findViewById(R.id.video);
        // Defaults to false, so the hang-up button stays visible unless the caller asked to hide
        // it.
        final boolean hideHangup=getIntent().getBooleanExtra("hideHangup",false);
        findViewById(R.id.hang_up).setVisibility(hideHangup?View.GONE:View.VISIBLE);
        findViewById(R.id.hang_up).setOnClickListener(view -> onHangUpClicked(view));
        // The setters must come before start(), since start creates the engine and the surface
        // callback later reads the url and mute flag; auto play makes the view resume as soon as
        // the engine reports ready.
        videoView
                .setUrl(getIntent().getStringExtra("url"))
                .setMuted(getIntent().getBooleanExtra("mute", false))
                .enableAutoPlay()
                .setStartPlayListener(() -> hideConnectText())
                .start();
    }

    private void onHangUpClicked(View view){
        finish();
    }

    private void hideConnectText() {
        connectText.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guards against lifecycle calls that arrive before initViews has assigned the view.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
    }

    protected void keepScreenOn() {
        // Keeps the screen on, wakes it, and lets the activity show over the lock screen and
        // dismiss it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
