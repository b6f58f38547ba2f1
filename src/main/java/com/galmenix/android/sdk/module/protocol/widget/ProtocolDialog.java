/*
 * Shows the updated agreement text with the user-agreement and privacy document names turned into
 * clickable links, and reports the user's decision to a DialogResultListener. Agreeing stores the
 * protocol version and reports true. Declining hands the same ProtocolResult and listener to
 * RejectConfirmDialog, which either reports false or reopens this dialog, so the two alternate
 * until one reports a result. Link clicks open the document URLs for the current environment in
 * the SDK browser.
 */
package com.galmenix.android.sdk.module.protocol.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.protocol.ProtocolUrls;
import com.galmenix.android.sdk.module.protocol.data.ProtocolVersionStore;
import com.galmenix.android.sdk.module.protocol.entity.ProtocolResult;

/**
 * 用户协议弹窗。
 */
public class ProtocolDialog extends HHBaseDialog {

    /**
     * Receives true from agree; it is also forwarded to RejectConfirmDialog, which is where false
     * is delivered.
     */
    private final DialogResultListener listener;

    private final ProtocolResult result;

    public ProtocolDialog(Context context, ProtocolResult protocol, DialogResultListener listener) {
        super(context);
        this.result = protocol;
        this.listener = listener;
        setContentView(R.layout.dialog_confirm_protocol);
    }

    @Override
    public void onBindView(View rootView) {
        if (rootView == null) return;
        // Text setup has its own try so a failure there still leaves both buttons wired.
        try {
            TextView contentView = rootView.findViewById(R.id.content);
            setupText(contentView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rootView.findViewById(R.id.not_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reject();
            }
        });
        rootView.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });
    }

    private void setupText(TextView contentView) {
        if (contentView == null || result == null) {
            return;
        }
        String text = result.updateContent;
        final String userDoc = result.userDoc;
        String privacyDoc = result.privateDoc;
        // Links are added only when the content and both document names are present; otherwise the
        // raw content is shown as plain text.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(userDoc) || TextUtils.isEmpty(privacyDoc)) {
            contentView.setText(text);
            return;
        }

        // The builder starts with exactly text, so indexes found in text are valid span offsets in
        // spanText.
        SpannableStringBuilder spanText = new SpannableStringBuilder();
        spanText.append(text);
        applyLinkSpan(spanText, text, userDoc, new LinkClickListener() {
            @Override
            public void onLinkClick() {
                openUserDoc();
            }
        });
        applyLinkSpan(spanText, text, privacyDoc, new LinkClickListener() {
            @Override
            public void onLinkClick() {
                openPrivacyDoc();
            }
        });

        // LinkMovementMethod makes the ClickableSpans react to taps; without it the links would
        // only be colored.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(spanText);
    }

    /**
     * Marks every non-overlapping occurrence of linkText in text. Example: text "Read A and A"
     * with linkText "A" gives spans [5,6) and [11,12); the next search starts at 12, returns -1
     * and ends the loop. linkText must be non-empty, as setupText ensures, or index would never
     * advance.
     */
    private void applyLinkSpan(SpannableStringBuilder spanText, String text, String linkText, final LinkClickListener listener) {
        final int color = ContextCompat.getColor(getContext(), R.color.hp_sdk_blue);
        int textLength = linkText.length();
        int index = text.indexOf(linkText);
        while (index >= 0) {
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(color);
                }
            };
            spanText.setSpan(span, index, index + textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = text.indexOf(linkText, index + textLength);
        }
    }

    private void openUserDoc() {
        String userDocUrl = ProtocolUrls.userDocUrl(AppConfig.getEnvironment());
        SDKRoute.browser(getContext(), userDocUrl);
    }

    private void openPrivacyDoc() {
        String privacyDocUrl = ProtocolUrls.privacyDocUrl(AppConfig.getEnvironment());
        // The privacy document name from the result doubles as the browser title; the user
        // document opens without one.
        String title = result != null ? result.privateDoc : null;
        SDKRoute.browser(getContext(), title, privacyDocUrl);
    }

    private void reject() {
        dismiss();
        RejectConfirmDialog.show(getContext(), result, listener);
    }

    private void agree() {
        // The version is saved before dismissing and reporting, so it is recorded even when
        // listener is null.
        if (result != null) {
            ProtocolVersionStore.saveVersion(getContext(), result.version);
        }
        dismiss();
        if (listener != null) {
            listener.onResult(true);
        }
    }

    public interface LinkClickListener {
        void onLinkClick();
    }
}
