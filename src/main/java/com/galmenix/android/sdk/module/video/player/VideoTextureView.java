/*
 * TextureView that measures itself to fit a video's width and height inside the space its parent
 * offers, keeping the video's ratio. setVideoSize and setRotation request a new layout only when a
 * value changes, and onMeasure does the fitting: it swaps the specs for quarter turns, derives the
 * size from the spec modes, and, when keepAspectRatio is set, computes a size once and reuses it.
 * The parent's measured size feeds both the rotated height and that fixed-size path, so the view
 * must have a View parent when it is measured.
 */
package com.galmenix.android.sdk.module.video.player;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

public class VideoTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;
    /**
     * Height as last given to setVideoSize; videoHeight may be overwritten in onMeasure for
     * rotated views and is restored from this value.
     */
    private int sourceHeight;
    private boolean keepAspectRatio;
    private int fixedWidth;
    private int fixedHeight;
    private boolean firstMeasure = true;

    public VideoTextureView(Context context) {
        super(context);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // Compared against sourceHeight rather than videoHeight, because a rotated measure
        // rewrites videoHeight and would otherwise make every call look like a change.
        if (this.videoWidth != videoWidth || this.sourceHeight != videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = this.sourceHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setRotation(float rotation) {
        // Only a real change triggers a layout pass, since onMeasure depends on the angle.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float rotation = getRotation();
        int parentHeight = ((View) getParent()).getMeasuredHeight();
        int parentWidth = ((View) getParent()).getMeasuredWidth();
        // For quarter turns the view is drawn rotated, so the width and height specs trade places.
        // videoHeight is rewritten from the parent ratio once the parent has a width, and goes back
        // to the video's own height for the other angles. For example, width 1280 and parent
        // 1080x1920 give 1280*1920/1080 = 2275 after integer division.
        if (rotation == 90.0F || rotation == 270.0F) {
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
            if (parentWidth != 0) this.videoHeight = this.videoWidth * parentHeight / parentWidth;
        } else {
            this.videoHeight = this.sourceHeight;
        }

        // Fallback while the video size is still zero: getDefaultSize gives the spec size for
        // exact and at-most specs and the video size for unspecified ones.
        int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
        int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            // When both sides are exact, the side that would overflow the video ratio is shrunk.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // Example: a 1920x1080 video in an exact 1000x1000 box gives 1920*1000 >
                // 1000*1080, so the height becomes 1000*1080/1920 = 562 and the width stays 1000.
                if (this.videoWidth * height < width * this.videoHeight) {
                    width = height * this.videoWidth / this.videoHeight;
                } else if (this.videoWidth * height > width * this.videoHeight) {
                    height = width * this.videoHeight / this.videoWidth;
                }
            } else {
                int tempHeight;
                if (widthSpecMode == MeasureSpec.EXACTLY) {
                    // Example: an exact width of 720 for a 1280x720 video gives a height of
                    // 720*720/1280 = 405.
                    tempHeight = width * this.videoHeight / this.videoWidth;
                    // If the derived height exceeds the at-most cap, the width is scaled down
                    // instead.
                    if (heightSpecMode == MeasureSpec.AT_MOST && tempHeight > height) {
                        width = height * this.videoWidth / this.videoHeight;
                    } else {
                        height = tempHeight;
                    }
                } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                    // tempHeight holds a width here, the one that matches the exact height.
                    tempHeight = height * this.videoWidth / this.videoHeight;
                    if (widthSpecMode == MeasureSpec.AT_MOST && tempHeight > width) {
                        height = width * this.videoHeight / this.videoWidth;
                    } else {
                        width = tempHeight;
                    }
                } else {
                    // Neither side is exact: start from the video size, shrink to the height cap
                    // if the video is taller, then to the width cap if it is still wider. Example:
                    // a 1920x1080 video with at-most 1080x1920 first keeps height 1080, then 1920
                    // > 1080 gives height 1080*1080/1920 = 607 and width 1080.
                    int tempWidth;
                    if (heightSpecMode == MeasureSpec.AT_MOST && this.videoHeight > height) {
                        tempWidth = height * this.videoWidth / this.videoHeight;
                    } else {
                        tempWidth = this.videoWidth;
                        height = this.videoHeight;
                    }
                    if (widthSpecMode == MeasureSpec.AT_MOST && tempWidth > width) {
                        height = this.videoHeight * width / this.videoWidth;
                    } else {
                        width = tempWidth;
                    }
                }
            }
        }

        // The fixed-size path needs all four sizes to be nonzero; otherwise the spec-based result
        // stands.
        if (parentWidth != 0 && parentHeight != 0 && this.videoWidth != 0 && this.videoHeight != 0) {
            if (this.keepAspectRatio) {
                int containerWidth;
                int containerHeight;
                // For angles other than 90 and 270, the parent's width and height trade places
                // before the ratio test.
                if (rotation != 90.0F && rotation != 270.0F) {
                    containerHeight = parentWidth;
                    containerWidth = parentHeight;
                    parentHeight = containerHeight;
                    parentWidth = containerWidth;
                }

                // firstMeasure is cleared here and never set again in this class, so later passes
                // reuse fixedWidth and fixedHeight even if the video size changes.
                if (this.firstMeasure) {
                    float widthRatio = (float) this.videoWidth / this.videoHeight;
                    // ratio of the parent sides
                    float containerAspect = (float) parentHeight / parentWidth;
                    if (widthRatio > containerAspect) {
                        width = (int) ((float) parentWidth * this.videoWidth / this.videoHeight);
                        containerHeight = parentWidth;
                    } else {
                        width = (int) ((float) parentHeight * this.videoHeight / this.videoWidth);
                        containerHeight = parentWidth;
                    }

                    this.fixedWidth = width;
                    this.fixedHeight = containerHeight;
                    this.firstMeasure = false;
                }

                width = this.fixedWidth;
                height = this.fixedHeight;
            }

            this.setMeasuredDimension(width, height);
        } else {
            this.setMeasuredDimension(width, height);
        }
    }
}
