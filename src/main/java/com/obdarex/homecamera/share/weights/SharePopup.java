/*
 * Wraps an Android PopupWindow behind a builder. Builder setters write straight into a private
 * SharePopup, and build() runs createPopup once: it resolves the content view, optionally dims the
 * host activity window, creates the PopupWindow with either fixed or wrap-content size, then
 * applies animation, options, focus, background and outside-touch settings. showAtLocation
 * displays that single window. dismiss() restores the activity window alpha and drops the
 * PopupWindow reference, so a dismissed instance cannot be shown again without building a new one.
 */
package com.obdarex.homecamera.share.weights;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class SharePopup {
    private Context context;
    private int width;
    private int height;
    private boolean focusable = true;
    private boolean outsideTouchable = true;
    private PopupWindow.OnDismissListener dismissListener;
    private View.OnTouchListener touchListener;
    private boolean touchable = true;
    /**
     * Set only when dimming was applied, and used by dismiss() to put the activity window alpha
     * back to 1.0.
     */
    private Window window;

    private View contentView;   //显示内容
    private PopupWindow popupWindow;   //弹窗实体类
    /**
     * -1 marks no layout; it is used only when no content view was given.
     */
    private int layoutResId = -1; //布局id

    private int animationStyle = -1;  //动画id
    private boolean clippingEnabled = true;
    private boolean ignoreCheekPress = false;
    /**
     * For the animation, input method and soft input fields, -1 means leave the PopupWindow
     * default untouched.
     */
    private int inputMethodMode = -1;
    private int softInputMode = -1;

    private boolean dimBackground = false;
    /**
     * Only values strictly between 0 and 1 are used; anything else falls back to 0.7.
     */
    private float dimAmount = 0.0f;

    /**
     * Private, so instances come only from Builder.
     */
    private SharePopup(Context context) {
        this.context = context;
    }

    //显示Popupwindow
    public SharePopup showAtLocation(View rootView, int gravity, int x, int y) {
        // Silently does nothing once dismiss() has cleared popupWindow.
        if (popupWindow != null) {
            popupWindow.showAtLocation(rootView, gravity, x, y);
        }
        return this;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Listeners and modes are set only when provided, while clipping and touchable are always
     * written, so their defaults of true reach the PopupWindow.
     */
    private void applyOptions(PopupWindow pw) {
        pw.setClippingEnabled(clippingEnabled);

        if (ignoreCheekPress) {
            pw.setIgnoreCheekPress();
        }
        if (inputMethodMode != -1) {
            pw.setInputMethodMode(inputMethodMode);
        }
        if (softInputMode != -1) {
            pw.setSoftInputMode(softInputMode);
        }
        if (dismissListener != null) {
            pw.setOnDismissListener(dismissListener);
        }
        if (touchListener != null) {
            pw.setTouchInterceptor(touchListener);
        }
        pw.setTouchable(touchable);
    }

    //创建Popupwindow
    private PopupWindow createPopup() {
        // A view given through setContentView wins; the layout id is inflated only when no view
        // exists.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        }

        // The cast throws if the content view was not created from an Activity context, which is
        // why callers inflate with an activity.
        Activity activity = ((Activity) contentView.getContext());
        if (activity != null && dimBackground) {
            float alpha = 0.7f;
            // For example, 0.0 or 1.0 keeps alpha at 0.7, while 0.5 uses 0.5.
            if (dimAmount > 0.0f && dimAmount < 1.0f) {
                alpha = dimAmount;
            }
            window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // This lowers the opacity of the activity window itself and adds the dim-behind flag
            // to it; the window is remembered so dismiss() can undo it.
            params.alpha = alpha;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(params);
        }

        // Zero in either dimension means unset and gives wrap content. MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) are nonzero, so they are passed straight through.
        if (width == 0 || height == 0) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow = new PopupWindow(contentView, width, height);
        }

        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }

        applyOptions(popupWindow);

        if (focusable) {
            popupWindow.setFocusable(true);
        } else {
            popupWindow.setFocusable(false);
        }
        // A transparent drawable gives the window a background without changing its look;
        // PopupWindow needs a background on some platform versions to react to outside touches and
        // the back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.setOutsideTouchable(outsideTouchable);

        // Only for an unset size, an unconstrained measure fills width and height with the
        // content's natural pixel size.
        if (width == 0 || height == 0) {
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = popupWindow.getContentView().getMeasuredWidth();
            height = popupWindow.getContentView().getMeasuredHeight();
        }
        // Pushes the settings changed after construction into the window.
        popupWindow.update();
        return popupWindow;
    }

    //隐藏
    public void dismiss() {
        // The alpha is restored before the visibility check, so even a call on an already hidden
        // popup undoes the dimming.
        if (this.window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 1.0f;
            this.window.setAttributes(params);
        }
        // Because of the isShowing check, a second call, such as one made from the dismiss
        // listener, only resets the alpha. Clearing the field turns later showAtLocation calls
        // into no-ops.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    //通过builder 来设置SharePopup
    public static class Builder {
        private SharePopup popup;

        public Builder(Context context) {
            popup = new SharePopup(context);
        }

        public Builder setSize(int width, int height) {
            popup.width = width;
            popup.height = height;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            popup.focusable = focusable;
            return this;
        }

        public Builder setContentView(View view) {
            popup.contentView = view;
            // Resets the layout id so the supplied view is the only content source.
            popup.layoutResId = -1;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            popup.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setAnimationStyle(int style) {
            popup.animationStyle = style;
            return this;
        }

        public Builder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            popup.dismissListener = listener;
            return this;
        }

        public Builder setDimBackground(boolean flag) {
            popup.dimBackground = flag;
            return this;
        }

        public Builder setDimAmount(float dimValue) {
            popup.dimAmount = dimValue;
            return this;
        }

        /**
         * Creates the PopupWindow but does not show it; callers must still call showAtLocation.
         */
        public SharePopup build() {
            popup.createPopup();
            return popup;
        }
    }
}
