/*
 * Base dialog on the SDK style that blocks the back key and outside taps and hands its inflated
 * root to onBindView.
 */
package com.galmenix.android.sdk.module.protocol.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galmenix.android.sdk.R;

/**
 * A centred dialog whose subclass binds its views in onBindView once the layout is set.
 */
public abstract class HHBaseDialog extends Dialog {
    public HHBaseDialog(Context context) {
        super(context, R.style.hh_sdk_dialog);
        setCancelable(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        View root = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(root);
        // onBindView runs only after the root is set as content, so a subclass must call
        // setContentView with a layout id before it uses its views.
        onBindView(root);
    }

    public abstract void onBindView(View root);
}
