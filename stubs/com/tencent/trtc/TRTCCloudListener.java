// Stand-in for the TRTC SDK's TRTCCloudListener (com.tencent.trtc): the room callbacks that the
// app's code overrides; the stand-in engine (TRTCCloud) calls them on the main thread.
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    public void onRemoteVideoStatusUpdated(String userId, int streamType, int status, int reason, Bundle extraInfo) {
    }

    public void onRemoteAudioStatusUpdated(String userId, int status, int reason, Bundle extraInfo) {
    }

    /** Receives a snapshot of a stream. */
    public interface TRTCSnapshotListener {
        void onSnapshotComplete(android.graphics.Bitmap bmp);
    }

    /** Receives the local frames that a custom renderer asked for (none are produced here). */
    public interface TRTCVideoRenderListener {
        void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame);
    }
}
