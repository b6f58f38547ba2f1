/*
 * Loads the image at url into the view with Glide, tied to the lifecycle of the given context.
 */
package com.galmenix.android.sdk.uikit.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    public static void load(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }
}
