/*
 * Displays one countdown unit: a number set through setNum, and a unit label taken from the type
 * XML attribute or from setType.
 */
package com.galmenix.android.sdk.module.video.widget.health;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;

/**
 * 倒计时组件
 */
public class CountDownItemView extends FrameLayout {

    private TextView numberText;
    private String type;
    private TextView typeText;

    public CountDownItemView(Context context) {
        this(context, null);
    }

    public CountDownItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before inflation because initView applies type to the label as soon
        // as the views exist.
        readAttributes(attrs);
        initView();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CountDownItemView);
        type = ta.getString(R.styleable.CountDownItemView_type);
        // The TypedArray is recycled right after type is copied out of it.
        ta.recycle();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_count_down_item, this);
        numberText = findViewById(R.id.hh_tv_num);
        typeText = findViewById(R.id.hh_tv_type);
        updateTypeText();
    }

    private void updateTypeText() {
        // A null type, such as when the attribute is absent, leaves the label's layout text
        // untouched.
        if (type != null)
            typeText.setText(type);
    }

    public void setType(String type) {
        this.type = type;
        updateTypeText();
    }

    public void setNum(String num) {
        if (numberText != null)
            numberText.setText(num);
    }

}
