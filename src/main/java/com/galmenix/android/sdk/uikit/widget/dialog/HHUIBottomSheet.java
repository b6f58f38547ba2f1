/*
 * A dialog of text choices at the bottom of the screen, built through BottomSheetBuilder, which
 * collects the labels and one click listener. prepare turns each label into a centred row and sets
 * the window to full width at the bottom; show must follow it. A click passes the sheet, the row,
 * its index and its label to the listener, which decides whether to dismiss the sheet.
 */
package com.galmenix.android.sdk.uikit.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices at the bottom of the screen.
 */
public class HHUIBottomSheet extends Dialog {
    private final List<String> items;
    private final OnSheetItemClickListener listener;

    private HHUIBottomSheet(Context context, List<String> items, OnSheetItemClickListener listener) {
        super(context, R.style.HHUI_BottomSheet);
        // The builder's own list is kept rather than copied, so labels added to the builder after
        // build still appear if prepare runs later.
        this.items = items;
        this.listener = listener;
    }

    /** Lays the choices out; call before show(). */
    public void prepare() {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // Rows follow the order of the addItem calls.
        for (int i = 0; i < items.size(); i++) {
            TextView item = new TextView(getContext());
            item.setText(items.get(i));
            item.setGravity(Gravity.CENTER);
            item.setTextColor(0xFF333333);
            // Each row is at least 50 dp tall.
            item.setMinHeight(DensityUtils.dp2px(getContext(), 50));
            // The index is copied into a final local so each row's click reports its own position.
            final int position = i;
            item.setOnClickListener(v -> {
                // With a null listener, clicks do nothing; the sheet never dismisses itself.
                if (listener != null) listener.onClick(this, v, position, items.get(position));
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
        // Full width with bottom gravity makes the dialog span the screen along its lower edge.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    public interface OnSheetItemClickListener {
        void onClick(HHUIBottomSheet dialog, View itemView, int position, String text);
    }

    public static class BottomSheetBuilder {
        private final Context context;
        private final List<String> items = new ArrayList<>();
        private OnSheetItemClickListener listener;

        public BottomSheetBuilder(Context context) {
            this.context = context;
        }

        public BottomSheetBuilder addItem(String text) {
            items.add(text);
            return this;
        }

        public BottomSheetBuilder setOnItemClickListener(OnSheetItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each build makes a new sheet that shares this builder's item list.
         */
        public HHUIBottomSheet build() {
            return new HHUIBottomSheet(context, items, listener);
        }
    }
}
