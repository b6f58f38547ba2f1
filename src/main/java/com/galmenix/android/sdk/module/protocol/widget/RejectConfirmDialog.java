/*
 * Asks the user to confirm a refusal of the protocol, reusing the protocol dialog layout with a
 * different message and button labels. The not_agree button dismisses and reports false to the
 * listener; the agree button dismisses and reopens a ProtocolDialog with the same ProtocolResult
 * and listener.
 */
package com.galmenix.android.sdk.module.protocol.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.protocol.entity.ProtocolResult;

/**
 * 拒绝协议后的二次确认弹窗。
 */
public class RejectConfirmDialog extends HHBaseDialog {

    private final DialogResultListener listener;

    private final ProtocolResult result;

    public RejectConfirmDialog(Context context, ProtocolResult protocol, DialogResultListener listener) {
        super(context);
        this.listener = listener;
        this.result = protocol;
        setContentView(R.layout.dialog_confirm_protocol);
    }

    @Override
    public void onBindView(View rootView) {
        if (rootView == null) return;
        // The message is formatted with both document names; any exception here, for example from
        // a null result, is caught so the buttons below are still bound.
        try {
            TextView contentView = rootView.findViewById(R.id.content);
            String message = getContext().getString(R.string.hh_not_agree_tip, result.userDoc, result.privateDoc);
            contentView.setText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button notAgreeBtn = rootView.findViewById(R.id.not_agree);
        Button agreeBtn = rootView.findViewById(R.id.agree);
        notAgreeBtn.setText(R.string.hh_privacy_button_cancel);
        agreeBtn.setText(R.string.hh_privacy_button_ok);
        rootView.findViewById(R.id.not_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
        rootView.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                openProtocolDialog();
            }
        });
    }

    private void openProtocolDialog() {
        new ProtocolDialog(getContext(), result, listener).show();
    }

    /**
     * Creates and shows the dialog in one step; ProtocolDialog.reject calls this after dismissing
     * itself.
     */
    public static void show(Context context, ProtocolResult protocol, DialogResultListener listener) {
        RejectConfirmDialog dialog = new RejectConfirmDialog(context, protocol, listener);
        dialog.show();
    }
}
