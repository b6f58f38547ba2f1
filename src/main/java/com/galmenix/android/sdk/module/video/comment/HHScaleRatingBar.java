/*
 * Rating bar that fills its stars through runnables handed to postRunnable, and pulses the star
 * that sits exactly at a whole-number rating with scale animations. fillRatingBar removes pending
 * fills and empties every star above ceil(rating) at once. It then queues a fill task for each
 * remaining star: stars below the ceiling fill fully and the ceiling star fills partially.
 */
package com.galmenix.android.sdk.module.video.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.widget.ratingbar.HHAnimationRatingBar;
import com.galmenix.android.sdk.uikit.widget.ratingbar.HHPartialView;

public class HHScaleRatingBar extends HHAnimationRatingBar {

    public HHScaleRatingBar(Context context) {
        super(context);
    }

    public HHScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HHScaleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void fillRatingBar(final float rating) {
        // Pending fill tasks from an earlier call are removed by their token before new ones are
        // queued; this only happens once runnable has been set.
        if (runnable != null) handler.removeCallbacksAndMessages(runnableToken);

        for (final HHPartialView partialView : partialViews) {
            // Each star's tag is read as its int position, which is compared against the rating.
            final int position = (int) partialView.getTag();

            // Example: for rating 2.5, ceil is 3, so stars above 3 are emptied at once, stars 1
            // and 2 get full fill tasks, and star 3 gets a partial fill.
            if (position > Math.ceil(rating)) {
                partialView.setEmpty();
                continue;
            }

            final double ceilValue = Math.ceil(rating);
            // The runnable field ends up holding only the last task queued in this loop.
            runnable = createFillRunnable(rating, partialView, position, ceilValue);
            postRunnable(runnable, 15);
        }
    }

    @NonNull
    private Runnable createFillRunnable(float rating, HHPartialView partialView, int position, double ceilValue) {
        return new Runnable() {
            @Override
            public void run() {
                // The ceiling star receives the whole rating value: 2.5 for a rating of 2.5, and
                // 3.0 for a rating of 3.
                if (position == ceilValue) {
                    // On ceil value or any rating with decimals
                    partialView.setPartialFilled(rating);
                } else {
                    partialView.setFilled();
                }

                // Compares the int position with the float rating, so this is only true for a
                // whole rating; 3.0 pulses star 3, while 2.5 pulses no star.
                if (position == rating) {
                    //设置动画
                    Animation scaleUp = AnimationUtils.loadAnimation(getContext(), R.anim.hh_scale_up);
                    Animation scaleDown = AnimationUtils.loadAnimation(getContext(), R.anim.hh_scale_down);
                    partialView.startAnimation(scaleUp);
                    partialView.startAnimation(scaleDown);
                }
            }
        };
    }
}
