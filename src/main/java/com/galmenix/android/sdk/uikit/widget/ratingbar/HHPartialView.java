/*
 * One star of a HHBaseRatingBar, shown only as a background colour. It starts empty, and
 * setPartialFilled chooses filled or empty from the fractional part of the rating.
 */
package com.galmenix.android.sdk.uikit.widget.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** One star of a rating bar: a gold square when filled, a grey one when empty. */
public class HHPartialView extends View {
    static final int FILLED = Color.rgb(0xF5, 0xA6, 0x23);
    static final int EMPTY = Color.rgb(0xDD, 0xDD, 0xDD);

    public HHPartialView(Context context) {
        super(context);
        setEmpty();
    }

    public void setFilled() {
        setBackgroundColor(FILLED);
    }

    public void setEmpty() {
        setBackgroundColor(EMPTY);
    }

    /** A fraction of at least a half counts as filled. */
    public void setPartialFilled(float rating) {
        // For 4.0 the fraction is 0, so the star fills; 3.5 gives 0.5 and fills; 3.25 gives 0.25
        // and stays empty.
        float part = rating % 1;
        if (part == 0 || part >= 0.5f) setFilled();
        else setEmpty();
    }
}
