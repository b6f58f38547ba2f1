/*
 * Shows a thumbnail for the photos of an MRecordInfo, with the photo count, upload progress, an
 * error tip and a video marker. setRecordInfo stores the record, subscribes refreshView to its
 * changes and draws once at once. refreshView rebuilds the whole state from the record on every
 * call. releaseRecord hands cleanup back to the record.
 */
package com.galmenix.android.sdk.module.video.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b.a.f;
import com.bumptech.glide.Glide;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.model.HHCaseImageModel;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;
import com.galmenix.android.sdk.uikit.utils.BitmapSaver;

public class UploadView extends FrameLayout {

    private ImageView coverImage;
    private View errorTipsLayout;
    private TextView countText;
    private ProgressBar progressBar;
    private ImageView uploadIcon;
    private MRecordInfo recordInfo;

    public UploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.hh_av_upload_photo_layout, this);

        coverImage = findViewById(R.id.cover);
        errorTipsLayout = findViewById(R.id.error_tips_layout);
        countText = findViewById(R.id.count);
        progressBar = findViewById(R.id.progress);
        uploadIcon = findViewById(R.id.iv_upload_video);
    }

    public void setRecordInfo(MRecordInfo recordInfo) {
        // A null record is ignored, so the previous record and its listener stay in place.
        if (recordInfo != null) {
            this.recordInfo = recordInfo;

            // Every change the record reports redraws the view, and the direct call below draws
            // the current state without waiting for one.
            recordInfo.addListener(() -> refreshView());


            refreshView();
        }
    }

    private void refreshView() {
        try {
            if (recordInfo == null) {
                return;
            }

            // With no photos the whole view is hidden but still takes its space.
            if (recordInfo.getPhotos().isEmpty()) {
                this.setVisibility(View.INVISIBLE);
            } else {
                this.setVisibility(View.VISIBLE);

                HHCaseImageModel lastPhoto = recordInfo.getLastPhoto();

                countText.setText(String.valueOf(recordInfo.getPhotos().size()));
                int progress = recordInfo.getUploadProgress();
                progressBar.setProgress(progress);

                // An error swaps the progress bar for the error tip, and otherwise the bar is
                // shown.
                if (recordInfo.isError()) {
                    errorTipsLayout.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                } else {
                    errorTipsLayout.setVisibility(GONE);
                    progressBar.setVisibility(VISIBLE);
                }

                // At 100 the bar is hidden even when no error occurred, so a finished upload shows
                // only the thumbnail.
                if (progress == 100) {
                    progressBar.setVisibility(GONE);
                }
                if (lastPhoto != null) {
                    if (uploadIcon != null) {
                        // The video marker depends on the last photo's small URL, the same URL
                        // used for the cover.
                        boolean isVideo = BitmapSaver.isVideo(lastPhoto.getSmallUrl());
                        uploadIcon.setVisibility(isVideo ? VISIBLE : GONE);
                    }
                    Glide.with(getContext()).asBitmap().load(lastPhoto.getSmallUrl()).into(coverImage);
                }
            }
        } catch (Exception ex) {
            // Any failure during the redraw is only logged, so the view can be left partly
            // updated.
            f.b(ex.getMessage());
        }
    }

    public void releaseRecord() {
        if (recordInfo != null) {
            // Does nothing if setRecordInfo was never given a record.
            recordInfo.release();
        }
    }
}
