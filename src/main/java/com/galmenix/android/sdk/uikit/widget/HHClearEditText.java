/*
 * An AppCompatEditText with only the inflation constructor added.
 */
package com.galmenix.android.sdk.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class HHClearEditText extends AppCompatEditText {
    public HHClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
