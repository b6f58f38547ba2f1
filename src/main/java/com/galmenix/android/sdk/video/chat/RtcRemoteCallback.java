/*
 * Receives whether a remote user's video became available. RtcVideoModel passes on TRTC's flag
 * without the user id.
 */
package com.galmenix.android.sdk.video.chat;

public interface RtcRemoteCallback {
    void onRemoteLoaded(boolean isLoad);
}
