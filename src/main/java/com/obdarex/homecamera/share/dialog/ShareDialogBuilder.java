/*
 * Builds and shows a bottom-anchored share dialog. Setter calls record the texts, share type,
 * listeners and cancel behaviour in fields; show() inflates the dialog layout, copies every field
 * into the embedded ShareView, wraps the layout in a SharePopup and displays it. The ShareView
 * reads those values only when a share button is tapped, and the popup is dismissed by the cancel
 * view or by its own dismiss listener. Each show() call builds a fresh view and popup, so one
 * builder can show several dialogs, and the popup field refers to the most recent one.
 */
package com.obdarex.homecamera.share.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarex.common.util.AppContext;
import com.obdarex.homecamera.R;
import com.obdarex.homecamera.share.model.ShareInfo;
import com.obdarex.homecamera.share.weights.SharePopup;
import com.obdarex.homecamera.share.weights.ShareView;

public class ShareDialogBuilder {
    private final String tag = ShareDialogBuilder.class.getSimpleName();
    private Activity activity;
    private String title;
    private SharePopup popup;
    /**
     * Forwarded unchanged to ShareView, where 1 selects the rich share path.
     */
    private int shareType = 1;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareDescription;
    private String shareImageUrl;
    /**
     * Drives both focusability and outside-touch dismissal: false makes the popup neither take
     * focus nor close when the user taps outside it.
     */
    private boolean cancelable = true;
    private ShareInfo shareInfo;
    /**
     * Public and set directly or through setSuccessListener; the value held at show() time is the
     * one handed to the ShareView.
     */
    public ShareView.ShareResultListener successListener;
    public ShareView.ShareItemClickListener itemClickListener;

    private ShareDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * The only way to get a builder, because the constructor is private; the activity is used to
     * inflate the dialog layout.
     */
    public static ShareDialogBuilder create(Activity activity) {
        return new ShareDialogBuilder(activity);
    }

    public ShareDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareDialogBuilder setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public ShareDialogBuilder setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
        return this;
    }

    public ShareDialogBuilder setShareContent(String shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public ShareDialogBuilder setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        return this;
    }

    public ShareDialogBuilder setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
        return this;
    }

    public ShareDialogBuilder setSuccessListener(ShareView.ShareResultListener successListener) {
        this.successListener = successListener;
        return this;
    }

    public ShareDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ShareDialogBuilder setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        return this;
    }

    /**
     * Builds and displays immediately and returns the popup, so callers can dismiss it later.
     */
    public SharePopup show(){
        return createDialog();
    }

    private SharePopup createDialog() {
        // Inflated from the activity, so the view's context is an Activity. SharePopup relies on
        // this when it casts that context to apply dimming.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.view_dialog_share_layout, null);
        View cancel = itemView.findViewById(R.id.share_cancel);
        TextView tvTitle = itemView.findViewById(R.id.tvTitleContent);
        // Appending an empty string means a null title is shown as the text null rather than an
        // empty label.
        tvTitle.setText(title+"");
        cancel.setOnClickListener(this::onCancelClicked);
        ShareView shareView = itemView.findViewById(R.id.share_view);
        // The ShareView setters only store values and read them at click time, so the order of
        // these calls does not matter.
        shareView.setShareInfo(shareInfo);
        shareView.setShareType(shareType);
        shareView.setShareTitle(shareTitle);
        shareView.setShareContent(shareContent);
        shareView.setShareUrl(shareUrl);
        shareView.setShareImageUrl(shareImageUrl);
        shareView.setDescription(shareDescription);
        shareView.setShareItemClickListener(itemClickListener);
        shareView.setShareSuccessListener(successListener);
        // The popup builder gets the application context, but since a content view is supplied,
        // SharePopup takes the activity from itemView instead. A dim amount of 0.0 is outside
        // SharePopup's accepted range, so the activity window alpha becomes the fallback 0.7.
        popup = new SharePopup.Builder(AppContext.INSTANCE.getApplication())
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentView(itemView)
                .setAnimationStyle(R.style.mypopwindow_aim_style)
                .setDimBackground(true)
                .setDimAmount(0.0f)
                .setFocusable(cancelable)
                .setOutsideTouchable(cancelable)
                .setOnDismissListener(()->dismissDialog())
                .build();
        // Runs after build, so it overrides the clipping setting that SharePopup applied while
        // creating the window, letting the dialog extend past screen edges.
        popup.getPopupWindow().setClippingEnabled(false);
        // Shown at the bottom with no offset; with MATCH_PARENT width this spans the screen.
        popup.showAtLocation(itemView, Gravity.BOTTOM, 0, 0);
        return popup;
    }

    /**
     * Bound to the share_cancel view; SharePopup.dismiss restores the activity alpha and hides the
     * window.
     */
    private void onCancelClicked(View v){
        popup.dismiss();
    }

    /**
     * Runs as the PopupWindow dismiss listener, so the alpha reset also happens when the popup is
     * closed by an outside touch or the back key.
     */
    private void dismissDialog(){
        popup.dismiss();
    }
}
