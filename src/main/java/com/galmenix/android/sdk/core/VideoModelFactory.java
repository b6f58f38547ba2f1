package com.galmenix.android.sdk.core;

import android.content.Context;

import com.galmenix.android.sdk.module.video.viewModel.VideoViewModel;
import com.galmenix.android.sdk.video.chat.RtcRemoteCallback;

/**
 * Where a host could supply another media engine for the 1:1 call. None is configured, so the
 * call screen falls back to its TRTC model.
 */
public class VideoModelFactory {
    public static VideoViewModel create(Context context, RtcRemoteCallback callback) {
        return null;
    }
}
