/*
 * Builds its layout in code: a DatePicker above a confirm label in a vertical LinearLayout.
 * setTime preselects a day, and the listener receives a value only on confirm, never when the
 * dialog is cancelled.
 */
package com.obdarex.homecamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A date picker with a confirm button; confirming closes it and hands the picked day (local
 * midnight, in milliseconds) to the listener.
 */
public class BirthdayDialog extends Dialog {
    private final DatePicker datePicker;

    public interface DateSelectListener {
        void onDateSelected(long timeInMillis);
    }

    public BirthdayDialog(Context context, DateSelectListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setGravity(Gravity.CENTER);
        confirm.setPadding(0, 32, 0, 32);
        confirm.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes every field, so after set() the hour, minute, second and millisecond
            // are all 0, which is local midnight. DatePicker and Calendar both count months from
            // 0, so getMonth passes through unchanged.
            calendar.clear();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            // The dialog closes before the listener runs.
            dismiss();
            listener.onDateSelected(calendar.getTimeInMillis());
        });
        layout.addView(datePicker);
        layout.addView(confirm);
        setContentView(layout);
    }

    public void setTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        // Read in the device's zone, and the time of day is dropped: only year, month and day
        // reach the picker.
        calendar.setTimeInMillis(timeInMillis);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
