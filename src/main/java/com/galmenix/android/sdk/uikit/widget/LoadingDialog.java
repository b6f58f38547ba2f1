/*
 * Holds one spinner dialog, made on the first show and reused after that, plus toast helpers; the
 * show and hide families are aliases of each other. show needs an activity that is not finishing.
 * The first such activity becomes the dialog's context for all later shows.
 */
package com.galmenix.android.sdk.uikit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * A spinner over the screen while a request runs, and short messages as toasts.
 */
public class LoadingDialog {
    private Dialog dialog;

    public void show(Context context) {
        // A context that is not an activity, or an activity that is finishing, shows nothing.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.setContentView(new ProgressBar(context));
            // It cannot be cancelled by the user, so it stays until dismissed in code.
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public void hide(Context context) {
        dismiss(context);
    }

    public void dismiss(Context context) {
        // The context is not read, and dismissing a dialog that is not showing does nothing.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public void showLoading(Context context) {
        show(context);
    }

    public void dismissLoading(Context context) {
        dismiss(context);
    }

    public void showTip(Context context, int res) {
        showMessage(context, context.getString(res));
    }

    public void showMessage(Context context, String message) {
        // Null or empty messages give no toast.
        if (message != null && !message.isEmpty()) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showSuccess(Context context, String message) {
        showMessage(context, message);
    }

    public void showError(Context context, String message) {
        showMessage(context, message);
    }
}
