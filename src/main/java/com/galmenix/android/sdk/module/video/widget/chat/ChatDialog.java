/*
 * A dialog whose whole content is one image, loaded with Glide from the certificate URL when it is
 * shown. Tapping the image dismisses it, and every dismissal, however it happens, calls the
 * callback's onMenuRequest.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows the doctor's certificate over the call; closing it brings the call menu back. */
public class ChatDialog extends Dialog {
    public interface Callback {
        void onMenuRequest();
    }

    private final ImageView image;
    private String certificateUrl;

    public ChatDialog(Context context, Callback callback) {
        super(context);
        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setOnClickListener(v -> dismiss());
        setContentView(image);
        setOnDismissListener(d -> callback.onMenuRequest());
    }

    public void setCertificateUrl(String url) {
        certificateUrl = url;
    }

    public void showFor(View anchor) {
        // With no URL set, the image keeps whatever it last showed and the dialog still opens.
        if (certificateUrl != null) Glide.with(anchor.getContext()).load(certificateUrl).into(image);
        show();
    }
}
