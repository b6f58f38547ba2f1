/*
 * Shows a non-cancellable dialog from a layout, checks the entered name and card locally, and only
 * then sends them with CameraApi.saveRealName. On success the dialog is dismissed and onVerified
 * runs on the UI thread. A backend error only shows its message, so the dialog stays open for
 * another try. Cancel dismisses the dialog and calls onCancel without contacting the backend.
 */
package com.obdarex.homecamera.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.galmenix.android.sdk.module.drug.rx.RealNameValidator;
import com.obdarex.homecamera.R;
import com.obdarex.homecamera.api.CameraApi;

/**
 * Asks for the user's name and resident ID card before a video consultation and has the backend
 * verify them. An empty name or a malformed card is refused here; the dialog stays until the
 * backend accepts them or the user cancels.
 */
public class NameAndIdCardDialog {
    public interface VerifyListener {
        void onVerified();

        void onCancel();
    }

    public static Dialog show(Activity activity, VerifyListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_name_id_card);
        dialog.setCancelable(false);
        EditText name = dialog.findViewById(R.id.etRealName);
        EditText idCard = dialog.findViewById(R.id.etIdCard);
        dialog.findViewById(R.id.tvCancel).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onCancel();
        });
        dialog.findViewById(R.id.tvConfirm).setOnClickListener(v -> {
            // Both fields are trimmed, so a name of only spaces counts as empty and surrounding
            // spaces never reach the card check or the backend.
            String realName = name.getText().toString().trim(), card = idCard.getText().toString().trim();
            if (TextUtils.isEmpty(realName)) {
                toast(activity, "请输入真实姓名");
            } else if (!RealNameValidator.isValidIdCard(card)) {
                toast(activity, "请输入正确的身份证号");
            } else {
                // Both callbacks wrap their work in runOnUiThread, so the dialog and the listener
                // are touched on the main thread whichever thread answers.
                CameraApi.saveRealName(realName, card, result -> {
                    activity.runOnUiThread(() -> {
                        dialog.dismiss();
                        listener.onVerified();
                    });
                    return null;
                }, (message, code) -> {
                    activity.runOnUiThread(() -> toast(activity, message));
                    return null;
                });
            }
        });
        dialog.show();
        return dialog;
    }

    private static void toast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
