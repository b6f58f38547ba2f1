/*
 * Two alpha animations whose length the caller gives. showAnimation fades from transparent to
 * opaque, and hideAnimation fades from opaque to transparent inside a set.
 */
package com.galmenix.android.sdk.module.video.comment;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/** Fade animations for the snapshot camera panel. */
public class AnimationHelper {
    public static Animation showAnimation(int durationMs) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(durationMs);
        return animation;
    }

    public static AnimationSet hideAnimation(int durationMs) {
        // Passing true makes the children share the set's interpolator, and setDuration on the set
        // is pushed down to the alpha animation inside it.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(durationMs);
        return set;
    }
}
