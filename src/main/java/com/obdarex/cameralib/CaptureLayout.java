/*
 * Turns presses on capture_btn into photo and recording events for the RecordListener, decided by
 * time. ACTION_DOWN schedules startRecording after LONG_PRESS unless the bar takes photos only.
 * ACTION_UP cancels that and either finishes the recording or takes a picture unless the bar takes
 * videos only. startRecording arms maxDurationReached for duration, and finishRecording clears the
 * state and reports a short or complete recording. capture_btn and capture_layout_photos must be
 * inflated as children, since onFinishInflate looks them up.
 */
package com.obdarex.cameralib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdarex.cameralib.listener.ClickListener;
import com.obdarex.cameralib.listener.RecordListener;

/**
 * The capture bar: a tap on its button (capture_btn) takes a photo, a long press records until it
 * is released or the longest duration is reached; its side button (capture_layout_photos) is the
 * right button. Features: 257 photos only, 258 videos only, 259 both.
 */
public class CaptureLayout extends FrameLayout {
    private static final int FEATURE_CAPTURE = 257;
    private static final int FEATURE_RECORD = 258;
    /**
     * Milliseconds a press must last before recording starts.
     */
    private static final long LONG_PRESS = 500;
    /**
     * Recordings shorter than this many milliseconds are reported through recordShort instead of
     * recordEnd.
     */
    private static final long MIN_DURATION = 1500;

    private RecordListener recordListener;
    private ClickListener leftListener;
    private ClickListener rightListener;
    /**
     * Longest recording in milliseconds; it is read each time a recording starts.
     */
    private int duration = 10 * 1000;
    private int features = 259;
    private boolean recording;
    /**
     * uptimeMillis when the current recording started, used to measure its length on release.
     */
    private long recordStart;

    private final Runnable startRecording = () -> {
        recording = true;
        recordStart = SystemClock.uptimeMillis();
        if (recordListener != null) {
            recordListener.recordStart();
        }
        // The this. qualifier is needed because maxDurationReached is declared below, and a simple
        // name in this field initializer would be an illegal forward reference.
        postDelayed(this.maxDurationReached, duration);
    };

    private final Runnable maxDurationReached = () -> {
        if (recording) {
            finishRecording(duration);
        }
    };

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.capture_btn).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (features != FEATURE_CAPTURE) {
                    postDelayed(startRecording, LONG_PRESS);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                removeCallbacks(startRecording);
                // Released after 300 ms, startRecording never ran, so a picture is taken. Held for
                // 2,000 ms, recording began at 500 ms and lasted 1,500 ms, which is not below
                // MIN_DURATION, so recordEnd(1500) is called. Held for 1,800 ms, the result is
                // recordShort(1300).
                if (recording) {
                    finishRecording(SystemClock.uptimeMillis() - recordStart);
                } else if (features != FEATURE_RECORD && recordListener != null) {
                    recordListener.takePicture();
                }
            }
            // Returning true claims the whole gesture, so ACTION_UP reaches this listener after
            // ACTION_DOWN.
            return true;
        });
        findViewById(R.id.capture_layout_photos).setOnClickListener(v -> {
            if (rightListener != null) {
                rightListener.onClick();
            }
        });
    }

    private void finishRecording(long time) {
        recording = false;
        // Cancelling the max-duration timer keeps it from ending a later recording early.
        removeCallbacks(maxDurationReached);
        if (recordListener == null) {
            return;
        }
        if (time < MIN_DURATION) {
            recordListener.recordShort(time);
        } else {
            recordListener.recordEnd(time);
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIconSrc(int iconLeft, int iconRight) {
        // A right icon of 0 leaves the side button's current image.
        if (iconRight != 0) {
            ((ImageView) findViewById(R.id.capture_layout_photos)).setImageResource(iconRight);
        }
    }

    public void setCaptureListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setLeftClickListener(ClickListener leftListener) {
        this.leftListener = leftListener;
    }

    public void setRightClickListener(ClickListener rightListener) {
        this.rightListener = rightListener;
    }

    public void setButtonFeatures(int features) {
        // Any value other than 257 or 258 allows both photos and recording, just as 259 does.
        this.features = features;
    }

    /** Shows the bar again, ready for the next photo or recording. */
    public void resetCaptureLayout() {
        setVisibility(View.VISIBLE);
        findViewById(R.id.capture_btn).setVisibility(View.VISIBLE);
    }
}
