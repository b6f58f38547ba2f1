/*
 * Single tip strip used for plain messages and for a countdown in seconds. It starts hidden.
 * showTip and startCountdown both call reset first, which stops any running countdown and restores
 * its start value before anything new is shown. The countdown runs on a daemon Timer thread and
 * posts every UI change back with post. It ends by resetting itself and then calling the listener.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.utils.ContextUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ChatTipView extends FrameLayout {
    public interface CountdownListener {
        void onCountdownEnd();
    }

    public ChatTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Seconds left. The timer thread decrements it, and cancelCountdown sets it back to
     * defaultCountdown.
     */
    private int countdown = defaultCountdown;
    /**
     * Static, so every instance restarts from the same value.
     */
    private static int defaultCountdown = 3;
    private TextView tipText;

    private void initView() {
        inflate(getContext(), R.layout.hh_chat_tip_layout, this);
        tipText = findViewById(R.id.tips);
        hideView();
    }

    private void showView() {
        setVisibility(VISIBLE);
    }

    private void hideView() {
        setVisibility(GONE);
    }

    public void showTip(String tip) {
        reset();
        showView();
        tipText.setText(tip);
    }

    public void hideTip() {
        hideView();
    }

    public void startCountdown(CountdownListener listener) {
        reset();
        showView();
        timer = new Timer(true);

        // Shows the starting value at once, before the first timer tick repeats it.
        tipText.setText(getContext().getString(R.string.hh_video_transfer_call_text, countdown));

        /** 开始计时 */
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (countdown <= 0) {
                    // 倒计时结束
                    post(() -> finishCountdown(listener));
                    return;
                }
                // The value is taken here, before the decrement, for the UI thread to show.
                int seconds = countdown;
                post(() -> showCountdownText(seconds)) ;
                countdown--;
            }

            /** 倒数结束 */
            private void finishCountdown(CountdownListener listener) {
                // Reset runs before the listener, so the timer is cancelled and countdown restored
                // even if the listener starts a new countdown.
                reset();
                listener.onCountdownEnd();
            }

            /** 展示倒数时间 */
            private void showCountdownText(int seconds) {
                showView();
                tipText.setText(getContext().getString(R.string.hh_video_transfer_call_text, seconds));
            }
        };
        // Fires at once, then once a second. With the default of 3, ticks at 0, 1 and 2 seconds
        // show 3, 2 and 1. The tick at 3 seconds finds 0 and posts the finish.
        timer.schedule(timerTask, 0, 1000);
    }

    private Timer timer;

    /** 取消定时器 */
    public void cancelCountdown() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        countdown = defaultCountdown;
    }

    /**
     * Hides the strip and stops any countdown. Any exception thrown along the way is caught here,
     * so reset never passes it to its caller.
     */
    public void reset() {
        try {
            hideView();
            hideTip();
            cancelCountdown();
            if (ContextUtils.isDestroyed(getContext())) return;
        }catch (Exception e) {
            f.b(e.getMessage());
        }
    }
}
