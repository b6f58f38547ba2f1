/*
 * Callbacks through which VideoSession drives its screen; onHangUp is the single exit for every
 * call end the session detects.
 */
package com.galmenix.android.sdk.module.video.controller.callback;

import android.graphics.Bitmap;

/** What the 1:1 session asks of its call screen. */
public interface VideoCallView {
    void onHangUp();

    void onCallUiUpdate();

    void onAcceptUi();

    void onWaitUi();

    void onChatVisibilityChanged(boolean show);

    void onRequestMediaPermission();

    void onOpenUploadList();

    void onClosePreview();

    void onShowRealNameTips(boolean show);

    void onPhotoTaken(Bitmap bitmap);

    void onUserInfoLoaded();

    void onClearChat();

    void onShowWait();
}
