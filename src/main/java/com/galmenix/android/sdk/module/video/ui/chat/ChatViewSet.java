/*
 * Builds each overlay control of a chat screen the first time it is asked for, and wires it to the
 * Actions host and the VideoViewModel. The controller is the TV or the tablet variant, chosen by
 * AppConfig. Its photo button opens the snapshot camera, whose shutter asks the model for a
 * snapshot and whose send button hands the bitmap to the host. The upload thumbnail is added to
 * the controller the first time records are set, and the same views are reused for the life of
 * this object.
 */
package com.galmenix.android.sdk.module.video.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.galmenix.android.sdk.config.AppConfig;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;
import com.galmenix.android.sdk.module.video.viewModel.VideoViewModel;
import com.galmenix.android.sdk.module.video.widget.chat.ChatControllerView;
import com.galmenix.android.sdk.module.video.widget.chat.TabletControllerView;
import com.galmenix.android.sdk.module.video.widget.chat.TvControllerView;
import com.galmenix.android.sdk.module.video.widget.chat.UploadView;
import com.galmenix.android.sdk.module.video.widget.chat.snapshot.HHCustomCameraView;
import com.galmenix.android.sdk.uikit.utils.DisplayUtils;

/**
 * The controls laid over the chat: the device's controller (hang-up, photo), the snapshot camera
 * and the thumbnail of the photos sent in this call.
 */
public class ChatViewSet {
    public interface Actions {
        void onHangUpClick();

        void onPhotoTaken(Bitmap bitmap);

        void onOpenUploadList();
    }

    private final Context context;
    private final VideoViewModel model;
    private final Actions actions;
    private ChatControllerView controllerView;
    private HHCustomCameraView cameraView;
    private UploadView uploadView;

    public ChatViewSet(Context context, VideoViewModel model, Actions actions) {
        this.context = context;
        this.model = model;
        this.actions = actions;
    }

    public ChatControllerView getControllerView() {
        if (controllerView == null) {
            // The certificate provider always yields null here.
            ChatControllerView.CertificateProvider provider = () -> null;
            // TV and TV box both get TvControllerView; every other device gets the tablet layout.
            controllerView = AppConfig.isTv() || AppConfig.isTvBox()
                    ? new TvControllerView(context, provider) : new TabletControllerView(context, provider);
            controllerView.setHangupClickListener(v -> actions.onHangUpClick());
            // getCameraView builds the camera on the first tap if needed; this passes 1 to its
            // updateState, while cancel and send pass 0.
            controllerView.setTakePhotoClickListener(v -> getCameraView().updateState(1));
        }
        return controllerView;
    }

    public HHCustomCameraView getCameraView() {
        if (cameraView == null) {
            cameraView = new HHCustomCameraView(context, null);
            cameraView.setCustomCameraListener(new HHCustomCameraView.CameraActionListener() {
                @Override
                public void takePhoto() {
                    // The snapshot result goes straight to the camera's preview; sending it takes
                    // a separate user action.
                    model.snapshot(cameraView::showPreview);
                }

                @Override
                public void cancel() {
                    cameraView.updateState(0);
                }

                @Override
                public void sendPhoto(Bitmap bitmap) {
                    // The camera is put back to state 0 before the host gets the bitmap.
                    cameraView.updateState(0);
                    actions.onPhotoTaken(bitmap);
                }

                @Override
                public void switchCamera() {
                    model.switchCamera();
                }
            });
        }
        return cameraView;
    }

    /** Shows the call's photos as a thumbnail on the controller; a tap lists them. */
    public void setUploadData(MRecordInfo record) {
        // Created and added only on the first call, which also creates the controller if it did
        // not exist yet; later calls only refresh the record shown.
        if (uploadView == null) {
            uploadView = new UploadView(context, null);
            uploadView.setOnClickListener(v -> actions.onOpenUploadList());
            // A 64 dp square, so on a density of 2.0 it is 128 px a side.
            int size = DisplayUtils.dpToPx(context, 64);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
            getControllerView().addView(uploadView, params);
        }
        uploadView.setRecordInfo(record);
    }
}
