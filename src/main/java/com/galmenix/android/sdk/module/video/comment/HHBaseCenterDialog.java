/*
 * Abstract base for centered dialogs, built like HHBaseBottomDialog: setContentView inflates the
 * layout into contentView and calls onContentViewReady. show() runs a slide-up fade-in, and
 * dismiss() runs a slide-down fade-out before the real Dialog dismissal. The animating flag blocks
 * further dismiss calls during the exit animation. Unlike the bottom dialog, it does not set the
 * window width and does not log.
 */
package com.galmenix.android.sdk.module.video.comment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;

import com.b.a.f;
import com.galmenix.android.sdk.R;

public abstract class HHBaseCenterDialog extends Dialog {
    protected View contentView;
    private BottomDialogListener dismissListener;

    private boolean animating = false;

    public HHBaseCenterDialog(@NonNull Context context) {
        // Uses the same HHUI_BottomSheet style as HHBaseBottomDialog; the gravity set in onCreate
        // decides where the window is placed.
        super(context, R.style.HHUI_BottomSheet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // CENTER already includes horizontal centering, so the window sits in the middle of the
        // screen. The width is not set here and keeps whatever value the window attributes already
        // hold.
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        getWindow().setAttributes(lp);
        // Cancelling by outside touch or in general is off unless a subclass overrides
        // isCancelable().
        setCanceledOnTouchOutside(isCancelable());
        setCancelable(isCancelable());
    }

    @Override
    public void setContentView(int layoutResID) {
        contentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(contentView);
        // Runs after super.setContentView, so subclasses can find the inflated views.
        onContentViewReady();
    }

    @Override
    public void show() {
        super.show();
        startShowAnimation();
    }

    @Override
    public void dismiss() {
        if (animating) {
            return;
        }
        // If contentView was never set through setContentView(int), this returns and the dialog
        // stays open.
        startDismissAnimation();
    }

    protected boolean isCancelable() {
        return false;
    }


    private void startShowAnimation() {
        if (contentView == null) {
            return;
        }

        // Although the window is centered, the content still rises by one of its own heights while
        // fading in over 200.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0
        );
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translate);
        set.addAnimation(alpha);

        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(200);
        set.setFillAfter(true);
        contentView.startAnimation(set);
    }

    private void startDismissAnimation() {
        if (contentView == null) {
            return;
        }

        // Mirror of the show animation: it slides down one height and fades to transparent, and
        // setFillAfter keeps it hidden until dismissal.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1
        );
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translate);
        set.addAnimation(alpha);

        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(200);
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // The real dismissal is posted so it runs after the animation callback has
                // returned.
                contentView.post(() -> dismissAfterAnimation());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            private void dismissAfterAnimation() {
                try {
                    // Bypasses this class's dismiss override, which would otherwise start another
                    // exit animation.
                    HHBaseCenterDialog.super.dismiss();
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                } catch (Exception e) {
                    f.b(e.toString());
                }
            }
        });
        contentView.startAnimation(set);
    }

    abstract protected void onContentViewReady();
}
