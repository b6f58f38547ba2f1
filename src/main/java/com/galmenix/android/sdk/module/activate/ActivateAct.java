/*
 * Screen where the user enters a six-character activation code, either typed or taken from the
 * clipboard. A typed code is sent as soon as the code view reports it entered. A clipboard code is
 * filled in on resume and waits for the submit button, which is shown only in that case. Sending
 * goes through one lazily created ActivateDC. On success the clipboard is cleared, a
 * non-cancelable dialog shows the server's tips or a default text, and the user profile is
 * refreshed in the background.
 */
package com.galmenix.android.sdk.module.activate;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.account.InitUserDC;
import com.galmenix.android.sdk.module.activate.data.ActivateDC;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.utils.KeyboardUtils;
import com.galmenix.android.sdk.uikit.widget.LoadingDialog;
import com.galmenix.android.sdk.uikit.widget.numberCode.NumberCodeView;
import com.galmenix.android.sdk.uikit.widget.numberCode.NumberCodeListener;

public class ActivateAct extends HHActivity implements NumberCodeListener {
    /**
     * True while the code in the view came from the clipboard; it stops auto-submit in
     * onCodeEntered and controls whether the notice and submit button are visible.
     */
    private boolean autoFilled = false;
    private TextView errorTips;
    private TextView notifyView;
    private NumberCodeView codeView;
    private Button submitButton;
    private LoadingDialog loading = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_hh_activate;
    }

    @Override
    protected void initData(Bundle bundle) {
        initViews();
    }

    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        setTitle(getString(R.string.hh_activate_title));
        errorTips = findViewById(R.id.error_tips);

        notifyView = findViewById(R.id.notify);
        codeView = findViewById(R.id.code);
        codeView.setOnCodeListener(this);
        submitButton = findViewById(R.id.hh_submit_btn);
        submitButton.setOnClickListener((v )-> onSubmitClick(v));
    }

    private void onSubmitClick(View v) {
        submitCode();
    }

    private void submitCode() {
        String code = codeView.getCode();
        // A code shorter than six characters only shows a tip and sends nothing.
        if (code.length() < 6) {
            loading.showTip(this, R.string.hh_activate_length_tip);
            return;
        }
        requestActivation(code);
    }

    private void requestActivation(String code) {
        loading.showLoading(this);
        getActivateDc().activateCode(code,
                (success, error) -> onActivateResult(success, error));
    }

    private void onActivateResult(boolean success, String error) {
        loading.dismissLoading(this);
        if (success) {
            showSuccess();
        } else {
            showError(error);
        }
    }

    private ActivateDC activateDc;
    /**
     * Kept as one instance so showSuccess reads the result from the same controller that ran the
     * request.
     */
    private ActivateDC getActivateDc() {
        if (activateDc == null) {
            activateDc = new ActivateDC(this);
        }
        return activateDc;
    }

    private void showSuccess() {
        // Clearing the clipboard stops checkClipboard from filling the used code again on the next
        // resume.
        ActivateDC.clearCopy(this);
        String defaultTips = getString(R.string.hh_activate_success);
        String tips = (getActivateDc().mData != null && !TextUtils.isEmpty(getActivateDc().mData.tips))? getActivateDc().mData.tips : defaultTips;
        new AlertDialog.Builder(this, R.style.hh_sdk_dialog)
                .setMessage(tips)
                .setPositiveButton(getString(R.string.hh_alert_i_known),
                        (dialog, which) -> onSuccessConfirmed(dialog, which) )
                .setCancelable(false)
                .show();
        // Runs alongside the dialog with no callback, so its outcome does not affect closing the
        // screen.
        refreshUser();
    }

    private void onSuccessConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void showError(String error) {
        // An empty error only hides the error line; a non-empty one shows the error and hides the
        // notice.
        if (TextUtils.isEmpty(error)) {
            errorTips.setVisibility(View.GONE);
        } else {
            errorTips.setVisibility(View.VISIBLE);
            errorTips.setText(error);
            notifyView.setVisibility(View.GONE);
        }
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onCodeEntered(String number) {
        // A clipboard-filled code is left for the submit button instead of being sent here.
        if (!TextUtils.isEmpty(number) && !autoFilled) {
            requestActivation(number);
        }
    }

    @Override
    public void onCodeChanged(String code) {
        errorTips.setVisibility(View.GONE);
    }

    private void checkClipboard() {
        ClipboardManager manager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        CharSequence clip = manager.getText();
        if (!TextUtils.isEmpty(clip) && ActivateDC.isInvitationCode(clip.toString())) {
            // Set before fillCode so that, if filling reports an entered code through
            // onCodeEntered, that code is not sent automatically. The result of fillCode then
            // decides the final value.
            autoFilled = true;
            autoFilled = codeView.fillCode(clip.toString());
            updateVisibility();
        } else {
            // Without a valid clipboard code, the view is cleared after 300 ms, so a partly typed
            // code is dropped on every resume.
            codeView.postDelayed(()->clearCodeView(), 300);
        }
    }

    private void clearCodeView() {
        codeView.clear();
    }

    private void updateVisibility() {
        int visibility = autoFilled ? View.VISIBLE : View.GONE;
        notifyView.setVisibility(visibility);
        submitButton.setVisibility(visibility);
        if (autoFilled) {
            errorTips.setVisibility(View.GONE);
            // The keyboard is hidden after a 100 ms delay posted on the button rather than at
            // once.
            submitButton.postDelayed(() -> hideKeyboard(), 100);
        }
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    private void refreshUser() {
        new InitUserDC(this).refreshUserInfo(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkClipboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(this);
    }
}
