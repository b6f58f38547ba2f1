/*
 * Six NumberPicker wheels share one Calendar. A wheel change writes its field, clampAndShow pulls
 * the time inside minDate and maxDate and resets every wheel's range and value, and only then is
 * the listener told. Setting either bound reclamps at once, and divider thickness and text colour
 * reach the wheels only on API 29 and later.
 */
package com.obdarex.wheelpicker;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month, day, hour, minute and second wheels side by side, kept between minDate and maxDate.
 * Months are 0-based in the listener, as in Calendar.
 */
public class DateTimePicker extends LinearLayout {
    /**
     * Index order ties each wheel to its field: 0 is the year and 5 the second, which the
     * visibility methods rely on.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar calendar = Calendar.getInstance();
    /**
     * 0 is the epoch, so by default no time before 1970 can be picked; Long.MAX_VALUE leaves the
     * top open.
     */
    private long minDate = 0;
    private long maxDate = Long.MAX_VALUE;
    private int dividerColor;
    private int textColor;
    private int selectedTextColor;
    private Typeface selectedTypeface;
    private int wheelItemCount = 3;
    private OnChangedListener listener;

    public interface OnChangedListener {
        void onChanged(DateTimePicker picker, int year, int month, int dayOfMonth, int hour, int minute, int second);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < wheels.length; i++) {
            final int field = FIELDS[i];
            NumberPicker wheel = new NumberPicker(context);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                // The field is written first, then clamped and redisplayed, so the listener below
                // reads fields already inside the bounds.
                calendar.set(field, newVal);
                clampAndShow();
                if (listener != null) {
                    listener.onChanged(this, getYear(), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                }
            });
            wheels[i] = wheel;
            // A width of 0 with weight 1 shares the row equally among the visible wheels.
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        clampAndShow();
    }

    private void clampAndShow() {
        // The bounds win over the current time; if minDate exceeds maxDate, the outer max makes
        // minDate the result.
        long time = Math.max(minDate, Math.min(maxDate, calendar.getTimeInMillis()));
        calendar.setTimeInMillis(time);
        for (int i = 0; i < wheels.length; i++) {
            // Ranges follow the date now held, so the day wheel ends at 28 to 31 as the month
            // demands; min and max go in before the value so the value fits. Programmatic setValue
            // does not fire the change listener, so this cannot loop.
            wheels[i].setMinValue(calendar.getActualMinimum(FIELDS[i]));
            // The year's upper end is fixed at 9999 instead of the calendar's own maximum.
            wheels[i].setMaxValue(FIELDS[i] == Calendar.YEAR ? 9999 : calendar.getActualMaximum(FIELDS[i]));
            wheels[i].setValue(calendar.get(FIELDS[i]));
        }
    }

    public void setDividerThickness(int thickness) {
        // setSelectionDividerHeight exists from API 29; below that the call is skipped and nothing
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (NumberPicker wheel : wheels) wheel.setSelectionDividerHeight(thickness);
        }
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    /** The wheels draw every row in this colour. */
    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        // NumberPicker.setTextColor also needs API 29; on earlier versions the colour is only
        // stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (NumberPicker wheel : wheels) wheel.setTextColor(color);
        }
    }

    public Typeface getSelectedTypeface() {
        return selectedTypeface;
    }

    public void setSelectedTypeface(Typeface typeface) {
        selectedTypeface = typeface;
    }

    public int getWheelItemCount() {
        return wheelItemCount;
    }

    public void setWheelItemCount(int count) {
        wheelItemCount = count;
    }

    public long getMinDate() {
        return minDate;
    }

    public void setMinDate(long date) {
        minDate = date;
        clampAndShow();
    }

    public long getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(long date) {
        maxDate = date;
        clampAndShow();
    }

    public boolean isYearViewShown() {
        return wheels[0].getVisibility() == VISIBLE;
    }

    public void setYearViewShown(boolean shown) {
        wheels[0].setVisibility(shown ? VISIBLE : GONE);
    }

    public boolean isSecondViewShown() {
        return wheels[5].getVisibility() == VISIBLE;
    }

    public void setSecondViewShown(boolean shown) {
        wheels[5].setVisibility(shown ? VISIBLE : GONE);
    }

    /** One String.format pattern per wheel, year to second; a blank pattern shows the plain number. */
    public void setFormatter(String year, String month, String day, String hour, String minute, String second) {
        String[] patterns = {year, month, day, hour, minute, second};
        for (int i = 0; i < wheels.length; i++) {
            final String pattern = patterns[i];
            final boolean isMonth = FIELDS[i] == Calendar.MONTH;
            wheels[i].setFormatter(value -> {
                // Month values run 0 to 11, so they are shown plus one: value 0 with pattern %02d
                // shows 01.
                int shown = isMonth ? value + 1 : value;
                // Only an empty pattern skips formatting; a pattern of spaces still goes through
                // String.format.
                return pattern.isEmpty() ? String.valueOf(shown) : String.format(Locale.getDefault(), pattern, shown);
            });
        }
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public long getTimeMillis() {
        return calendar.getTimeInMillis();
    }

    /** The picked moment as "yyyy-MM-dd HH:mm:ss". */
    public String getValue() {
        // Builds a new formatter per call, using the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime());
    }
}
