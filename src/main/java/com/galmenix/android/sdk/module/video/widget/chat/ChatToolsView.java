/*
 * Builds a tools bar with a job icon and a flash switch. The job icon's click is forwarded to the
 * ToolCallback set by setChatToolCallback. The flash switch gets its listener from outside, and
 * setFlashOn only swaps the icon to match the state the caller reports.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmenix.android.sdk.R;

public class ChatToolsView extends FrameLayout {
    public interface ToolCallback {
        void onJobIconClicked();
    }

    public ChatToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private ToolCallback toolCallback;

    private ImageView openResultView;
    private View jobIconLayout;

    private void initView() {
        inflate(getContext(), R.layout.hh_chat_tools_layout, this);
        openResultView = findViewById(R.id.open_result);
        jobIconLayout = findViewById(R.id.job_icon_layout);
        // A click calls toolCallback directly, so setChatToolCallback must be called before the
        // icon can be clicked.
        jobIconLayout.setOnClickListener((v)-> onJobIconClick(v));
    }

    private void onJobIconClick(View v) {
        toolCallback.onJobIconClicked();
    }

    /** 隐藏业务图标 */
    void hideJobIcon() {
        jobIconLayout.setVisibility(GONE);
    }

    /** 显示业务图标 */
    void showJobIcon() {
        jobIconLayout.setVisibility(VISIBLE);
    }

    public void setChatToolCallback(ToolCallback callback) {
        this.toolCallback = callback;
    }

    public void setFlashSwitchClickListener(OnClickListener clickListener) {
        findViewById(R.id.flash_layout).setOnClickListener(clickListener);
    }

    /**
     * This changes only the icon, open or closed. Switching the flash itself is left to the click
     * listener.
     */
    public void setFlashOn(boolean open) {
        openResultView.setImageResource(open ? R.drawable.hp_flash_open : R.drawable.hp_flash_close);
    }
}
