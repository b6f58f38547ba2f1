/*
 * Base class for rating bars that schedule their fill steps on the main thread. postRunnable
 * creates the main-looper Handler on first use and posts each runnable under runnableToken.
 */
package com.galmenix.android.sdk.uikit.widget.ratingbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

/** A rating bar whose subclasses fill the stars one after another through posted runnables. */
public class HHAnimationRatingBar extends HHBaseRatingBar {
    protected Handler handler;
    protected Runnable runnable;
    protected String runnableToken = "HHAnimationRatingBar";

    public HHAnimationRatingBar(Context context) {
        this(context, null);
    }

    public HHAnimationRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HHAnimationRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void postRunnable(Runnable runnable, long delayMs) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        // Posting at current uptime plus the delay behaves like postDelayed, but the token lets
        // removeCallbacksAndMessages(runnableToken) remove every pending step at once.
        handler.postAtTime(runnable, runnableToken, SystemClock.uptimeMillis() + delayMs);
    }
}
