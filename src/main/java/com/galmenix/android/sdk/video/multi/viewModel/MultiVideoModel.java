/*
 * Adds nothing to RtcVideoModel: the multi-party call uses the same shared TRTC room handling,
 * camera control and per-account big streams.
 */
package com.galmenix.android.sdk.video.multi.viewModel;

import android.content.Context;

import com.galmenix.android.sdk.video.chat.RtcVideoModel;

/** The multi-party call's media: the same TRTC room, with a tile per doctor. */
public class MultiVideoModel extends RtcVideoModel {
    public MultiVideoModel(Context context) {
        super(context);
    }
}
