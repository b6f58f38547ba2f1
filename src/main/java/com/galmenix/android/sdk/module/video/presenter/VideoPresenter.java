/*
 * Gives each call presenter a reference to the screen it drives, through VideoCallView's UI
 * callbacks for start, stop, preview, chat, photos, records, the real-name tip and hang-up.
 * setCallView must run before a subclass calls into callView, which is null until then.
 */
package com.galmenix.android.sdk.module.video.presenter;

import android.graphics.Bitmap;

/** Base of the call presenters: it holds the screen it drives. */
public abstract class VideoPresenter {
    /** What a presenter asks of its call screen. */
    public interface VideoCallView {
        void onCallEnd();

        void onUpdateCallUi();

        void onShowChatUi();

        void onCallStart();

        void onCallStop();

        void onPreviewStart();

        void onPreviewStop();

        void onChatVisibilityChanged(boolean show);

        void onRequestPhoto();

        void onShowRecordList();

        void showRealNameTips(boolean show);

        void onPhotoTaken(Bitmap bitmap);

        void onHangUp();
    }

    protected VideoCallView callView;

    public void setCallView(VideoCallView view) {
        callView = view;
    }
}
