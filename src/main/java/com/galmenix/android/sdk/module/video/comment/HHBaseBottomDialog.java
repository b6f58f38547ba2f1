/*
 * Abstract base for dialogs pinned full width to the bottom edge. On show, the content slides up
 * while fading in; on dismiss, it slides down while fading out, and only then is the dialog really
 * dismissed. Subclasses call setContentView with a layout id, which inflates the layout into
 * contentView and then calls onContentViewReady, where they look up their children. The real
 * dismissal and the optional dismiss listener run after the exit animation ends, posted to the
 * content view. The animating flag makes dismiss calls do nothing while an exit animation is
 * running.
 */
package com.galmenix.android.sdk.module.video.comment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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

public abstract class HHBaseBottomDialog extends Dialog {
    protected View contentView;
    private BottomDialogListener dismissListener;

    /**
     * Set true when the exit animation starts and false when it ends; while it is true, dismiss()
     * returns at once.
     */
    private boolean animating = false;

    public HHBaseBottomDialog(@NonNull Context context) {
        super(context, R.style.HHUI_BottomSheet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the decor view's padding so the content can reach the screen edges. The window is
        // then sized to full width and content height, and pinned to the bottom center.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        // Both cancelling by touching outside and cancelling in general follow isCancelable(),
        // which returns false unless a subclass overrides it.
        setCanceledOnTouchOutside(isCancelable());
        setCancelable(isCancelable());
    }

    @Override
    public void setContentView(int layoutResID) {
        contentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(contentView);
        // Called after super.setContentView, so findViewById in subclasses already finds the
        // inflated children.
        onContentViewReady();
    }

    public void setDismissListener(BottomDialogListener listener) {
        dismissListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // The animation starts after super.show(), once the content is attached; if contentView
        // was never set, the dialog shows without animation.
        startShowAnimation();
    }

    @Override
    public void dismiss() {
        Log.i("bottomDialog", "isAnimating - " + animating);
        if (animating) {
            return;
        }
        // Dismissal needs contentView to have been set through setContentView(int); otherwise
        // startDismissAnimation returns before anything is dismissed.
        startDismissAnimation();
    }

    protected boolean isCancelable() {
        return false;
    }

    private void startShowAnimation() {
        if (contentView == null) {
            return;
        }

        // Y is measured in fractions of the view's own height. It goes from 1 (one full height
        // below its resting place) to 0, so the panel rises from the bottom edge over 200 while
        // alpha goes from 0 to 1.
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
        // setFillAfter keeps the end transform after the animation finishes, so the content stays
        // in place and fully opaque.
        set.setFillAfter(true);
        contentView.startAnimation(set);
    }

    private void startDismissAnimation() {
        Log.i("bottomDialog", "contentView - " + contentView);
        if (contentView == null) {
            return;
        }

        // Reverses the show motion: Y goes from 0 to one view height and alpha from 1 to 0.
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
                // The real dismissal is posted to the content view's queue, so it runs after this
                // animation callback has returned.
                contentView.post(() -> dismissAfterAnimation());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            private void dismissAfterAnimation() {
                try {
                    // Calls Dialog.dismiss directly and skips this class's override, which would
                    // start another exit animation.
                    HHBaseBottomDialog.super.dismiss();
                    if (dismissListener != null) {
                        // The listener fires only after the window has been dismissed; an
                        // exception from either step is caught here.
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
