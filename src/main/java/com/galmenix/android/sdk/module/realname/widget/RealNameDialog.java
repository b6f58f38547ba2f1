/*
 * Bottom dialog that drives the real-name flow: it wires close, submit and keyboard-hiding touch
 * handlers once the content view is ready, validates the form in RealNameContainerView, asks for
 * confirmation through one or two CallAlerts, then posts a SaveIdCardRequest through NetExecutor.
 * The listener hears onClose from the close button and onSuccess after a successful save; network
 * errors are shown inline and re-enable the submit button.
 */
package com.galmenix.android.sdk.module.realname.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.model.HHEmptyModel;
import com.galmenix.android.sdk.base.net.NetErrorHelper;
import com.galmenix.android.sdk.base.net.request.NetExecutor;
import com.galmenix.android.sdk.base.net.volley.Response;
import com.galmenix.android.sdk.base.net.volley.VolleyError;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.call.widget.CallAlerts;
import com.galmenix.android.sdk.module.drug.rx.RealName;
import com.galmenix.android.sdk.module.realname.RealNameUtils;
import com.galmenix.android.sdk.module.realname.model.RealNameInfo;
import com.galmenix.android.sdk.module.video.comment.HHBaseBottomDialog;
import com.galmenix.android.sdk.uikit.utils.KeyboardUtils;

/**
 * Bottom dialog that collects and submits real-name data for mUser. setUser uses containerView, so
 * the content view must already be bound; show(Context, ...) calls setUser before show().
 */
public class RealNameDialog extends HHBaseBottomDialog {

    private RealNameContainerView containerView;
    private Button submitButton;

    /**
     * Public so show can assign it after construction; it may be null, in which case close still
     * dismisses but no callbacks run.
     */
    public RealNameListener listener;
    /**
     * Set by setUser; validateAndSubmit and doSubmit both read it, so setUser must run before the
     * submit button is used.
     */
    private HHUserPro mUser;

    public RealNameDialog(Context context) {
        super(context);
        setContentView(R.layout.hh_sdk_real_name_new_dialog_layout);

    }

    @Override
    protected void onContentViewReady() {
        containerView = findViewById(R.id.hh_real_name);

        //直接关闭
        findViewById(R.id.hh_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
                dismiss();
            }
        });

        // Both touch listeners return true, consuming every touch they receive, and hide the
        // keyboard on ACTION_DOWN; the container's listener is registered only when the parent
        // view exists.
        View parentView = findViewById(R.id.hh_real_name_parent);
        if(parentView != null){
            parentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        //收起键盘
                        KeyboardUtils.hideKeyboard(containerView);
                        f.b("parent setOnTouchListener");
                    }
                    return true;
                }
            });
            containerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //收起键盘
                        KeyboardUtils.hideKeyboard(containerView);
                        f.b("mRealNameView setOnTouchListener");
                    }
                    return true;
                }
            });
        }

        submitButton = findViewById(R.id.hh_submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }

    private void validateAndSubmit() {
        if (containerView == null) {
            return;
        }
        if (!containerView.validate()) {
            return;
        }
        // before is built from mUser as stored and now from the current form; on a mismatch a
        // warning is shown whose second button continues to the final confirmation, while its
        // first button does nothing and the form stays open.
        RealNameInfo before = RealNameUtils.toRealNameInfo(mUser);
        RealName now = containerView.getRealName();
        if (!RealNameUtils.isMatch(before, now)) {
            CallAlerts.show(getContext(), R.string.hh_real_name_info_match_no, R.string.hh_real_name_info_match_no_cancel, R.string.hh_real_name_info_match_no_submit, new CallAlerts.CallDialogListener() {
                @Override
                public void onFirstButtonClick() {
                }

                @Override
                public void onSecondButtonClick() {
                    confirmUnchanged();
                }
            });
            return;
        }
        confirmUnchanged();
    }

    /**
     * 提交前的最终确认
     */
    private void confirmUnchanged() {
        // Here the first button submits and the second does nothing, the reverse of the button
        // roles in the mismatch alert.
        CallAlerts.show(getContext(), R.string.hh_real_name_no_change, R.string.hh_real_name_alert_tip_submit, R.string.hh_real_name_alert_tip_cancel, new CallAlerts.CallDialogListener() {
            @Override
            public void onFirstButtonClick() {
                RealNameDialog.this.doSubmit();
            }

            @Override
            public void onSecondButtonClick() {

            }
        });
    }

    private void doSubmit() {
        // The button is disabled before the request starts so it cannot be tapped again while the
        // save is pending; the error handler turns it back on.
        showSubmitting();
        containerView.clearError();
        RealName realName = containerView.getRealName();
        // The shared RealName gains the member's token and the CALL scene just before it is
        // wrapped in the save request.
        realName.memberUserToken = mUser.userToken;
        realName.scene = RealName.SCENE.CALL.value;
        NetExecutor.execute(getContext(), new RealName.SaveIdCardRequest(realName), new Response.Listener<HHEmptyModel>() {
            @Override
            public void onResponse(HHEmptyModel response) {
                // onSuccess runs before dismiss, so the form has not yet been reset when the
                // listener is called.
                if (listener != null) {
                    listener.onSuccess();
                    dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (containerView != null) {
                    // The error text goes to the container's red tip and the button is restored so
                    // the user can retry.
                    containerView.showError(NetErrorHelper.getErrorMessage(getContext(), error));
                }
                resetSubmitButton();
            }
        });
    }

    private void showSubmitting() {
        submitButton.setEnabled(false);
        submitButton.setText(getContext().getString(R.string.hh_submit_btn_doing_text));
    }

    private void resetSubmitButton() {
        submitButton.setEnabled(true);
        submitButton.setText(getContext().getString(R.string.hh_alert_confirm_btn));
    }


    @Override
    public void dismiss() {
        // The form is reset after the window closes, on every dismissal path: close, success or an
        // outside dismiss call.
        super.dismiss();
        if (containerView != null) containerView.reset();
    }

    public void setUser(HHUserPro user) {
        this.mUser = user;
        RealNameInfo info = RealNameUtils.toRealNameInfo(user);
        containerView.fillInfo(info);
    }

    public interface RealNameListener {
        void onSuccess();

        void onClose();
    }

    /**
     * Any exception while building or showing is caught and null is returned, so callers must
     * check the result. setUser runs before show, which fills the form and sets the phone row's
     * visibility ahead of display.
     */
    public static RealNameDialog show(Context ctx, HHUserPro user, RealNameListener listener) {
        try {
            RealNameDialog realNameDialog = new RealNameDialog(ctx);
            realNameDialog.setUser(user);
            realNameDialog.listener = listener;
            realNameDialog.show();

            return realNameDialog;
        } catch (Exception e) {
            f.b("RealNameDialog error:" + e.getMessage());
        }
        return null;
    }
}
