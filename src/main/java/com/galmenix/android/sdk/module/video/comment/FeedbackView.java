/*
 * Complaint form view with a content field, a phone field and a commit button; on commit it hands
 * both texts to the listener set by the owning dialog. Content must be non-empty, or a centered
 * toast asks for it. A submit that passes hides the keyboard, hides this view and then calls the
 * listener. If no listener has been set, nothing happens after the empty check.
 */
package com.galmenix.android.sdk.module.video.comment;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.utils.DeviceUtils;
import com.galmenix.android.sdk.uikit.utils.KeyboardUtils;
import com.galmenix.android.sdk.uikit.widget.HHEditText;

public class FeedbackView extends FrameLayout {
    private OnSubmitListener submitListener;
    private HHEditText contentInput;
    private HHEditText phoneInput;

    public FeedbackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflation and view lookup run inside the try, so an exception here does not escape the
        // constructor.
        try {
            inflate(getContext(), R.layout.hh_comment_feedback_layout, this);
            findViewById(R.id.commit_btn).setOnClickListener(view -> onCommitClick(view));
            contentInput = findViewById(R.id.content);
            phoneInput = findViewById(R.id.phone);
            // In landscape on a device that is not a tablet, the content field gets its height
            // from a landscape dimension resource; portrait screens and tablets keep the layout's
            // own height.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !DeviceUtils.isTablet(getContext())) {
                ViewGroup.LayoutParams params = contentInput.getLayoutParams();
                params.height = getContext().getResources().getDimensionPixelSize(R.dimen.hh_feedback_content_height_l);
                contentInput.setLayoutParams(params);
            }
        } catch (Exception e) {
            f.b("FeedbackView error:" + e.getLocalizedMessage());
        }
    }

    private void onCommitClick(View view) {
        submit();
    }

    private void submit() {
        // TextUtils.isEmpty counts null and zero-length text as empty, so text made only of spaces
        // passes the check.
        if (TextUtils.isEmpty(contentInput.getText())) {
            showToast(this.getContext().getString(R.string.hh_video_comment_complaint_empty));
        } else if (submitListener != null) {
            KeyboardUtils.hideKeyboard(getContext());
            Editable content = contentInput.getText();
            if (content == null) return;
            // The view is set to GONE before the listener runs, so the listener already sees it
            // hidden.
            setVisibility(GONE);
            submitListener.onNext(content.toString(), getPhone());
        }
    }

    /**
     * Returns an empty string instead of null, so callers can join the phone number onto other
     * text directly.
     */
    private String getPhone() {
        Editable text = phoneInput.getText();
        // 居然可以为空
        return text == null ? "" : text.toString();
    }

    /**
     * Protected so subclasses can change it; the toast is centered on screen instead of using the
     * default toast position.
     */
    protected void showToast(String msg) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    void setSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
    }

    interface OnSubmitListener {
        void onNext(String content, String phone);
    }
}
