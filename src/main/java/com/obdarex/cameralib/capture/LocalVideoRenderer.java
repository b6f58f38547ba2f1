/*
 * Filters TRTC render callbacks down to one user and stream, and keeps the view's SurfaceTexture
 * sized to the incoming frames. Frames that arrive while no view is set are ignored, so
 * setVideoView must come first. release detaches the view and frees only the texture this class
 * made.
 */
package com.obdarex.cameralib.capture;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * Shows the local frames of one TRTC user and stream in a TextureView, on the SurfaceTexture it
 * gives the view. Texture frames are drawn with GL, which this build has not got: the view keeps
 * its last picture.
 */
public class LocalVideoRenderer implements TRTCCloudListener.TRTCVideoRenderListener {
    private final String userId;
    private final int streamType;
    private TextureView videoView;
    private SurfaceTexture surfaceTexture;

    public LocalVideoRenderer(String userId, int streamType) {
        this.userId = userId;
        this.streamType = streamType;
    }

    public void setVideoView(TextureView videoView) {
        this.videoView = videoView;
        // A texture is made only when the view has none; if the view already owns one, the field
        // keeps its earlier value and frames never resize the view's own texture.
        if (videoView.getSurfaceTexture() == null) {
            surfaceTexture = new SurfaceTexture(false);
            videoView.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        if (videoView == null || !this.userId.equals(userId) || this.streamType != streamType) {
            return;
        }
        if (surfaceTexture != null) {
            // The buffer follows each matching frame, so a 720x1280 frame sets a 720x1280 buffer.
            surfaceTexture.setDefaultBufferSize(frame.width, frame.height);
        }
    }

    public void release() {
        videoView = null;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
