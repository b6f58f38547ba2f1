/*
 * Builds five star views in a LinearLayout, which is horizontal by default, and tags them 1 to 5,
 * so a click sets the rating to that star's number. setRating stores the value, repaints through
 * fillRatingBar and notifies the listener on every call, including calls made from code.
 */
package com.galmenix.android.sdk.uikit.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** A row of five stars; tapping star n sets the rating to n. */
public class HHBaseRatingBar extends LinearLayout {
    public interface OnRatingChangeListener {
        void onRatingChange(HHBaseRatingBar ratingBar, float rating);
    }

    protected List<HHPartialView> partialViews = new ArrayList<>();
    private OnRatingChangeListener listener;
    private float rating;

    public HHBaseRatingBar(Context context) {
        this(context, null);
    }

    public HHBaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HHBaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each star is a 32 dp square with a quarter of that as its left and right margins: at
        // density 2.0, that is 64 px stars with 16 px margins.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (int i = 1; i <= 5; i++) {
            HHPartialView star = new HHPartialView(context);
            star.setTag(i);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 4, 0, size / 4, 0);
            addView(star, params);
            partialViews.add(star);
            // The tag holds an Integer, so a click always passes a whole-number rating.
            star.setOnClickListener(v -> setRating((Integer) v.getTag()));
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setRating(float rating) {
        this.rating = rating;
        fillRatingBar(rating);
        if (listener != null) listener.onRatingChange(this, rating);
    }

    public float getRating() {
        return rating;
    }

    protected void fillRatingBar(float rating) {
        for (HHPartialView star : partialViews) {
            // Stars up to the rating rounded up are drawn by setPartialFilled, and the rest are
            // drawn empty. At rating 3, stars 1 to 3 fill and stars 4 and 5 stay empty. At 3.5,
            // stars 1 to 4 fill, since star 4 sees a fraction of 0.5.
            if ((int) star.getTag() <= Math.ceil(rating)) star.setPartialFilled(rating);
            else star.setEmpty();
        }
    }
}
