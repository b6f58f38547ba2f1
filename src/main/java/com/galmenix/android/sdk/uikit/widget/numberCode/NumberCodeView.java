/*
 * An EditText that an input filter caps at LENGTH characters. A text watcher reports every change
 * to the listener and also reports a complete code when the text reaches LENGTH. setText also goes
 * through the watcher, so fillCode and clear notify the listener just as typing does.
 */
package com.galmenix.android.sdk.uikit.widget.numberCode;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A six-character code field: each change is reported, and a complete code is reported as entered.
 */
public class NumberCodeView extends AppCompatEditText {
    public static final int LENGTH = 6;
    private NumberCodeListener listener;

    public NumberCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Typed or pasted text beyond six characters is cut off, so the length never exceeds
        // LENGTH and the equality check in the watcher catches each completion.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) return;
                // onCodeChanged always comes before onCodeEntered. While no listener is set, edits
                // are not reported at all.
                listener.onCodeChanged(s.toString());
                if (s.length() == LENGTH) listener.onCodeEntered(s.toString());
            }
        });
    }

    public void setOnCodeListener(NumberCodeListener listener) {
        this.listener = listener;
    }

    public String getCode() {
        return getText() == null ? "" : getText().toString();
    }

    /** Fills a complete code; false, and nothing changes, for any other length. */
    public boolean fillCode(String code) {
        if (code == null || code.length() != LENGTH) return false;
        // Passes through the watcher, so a successful fill reports both a change and an entered
        // code.
        setText(code);
        return true;
    }

    public void clear() {
        setText("");
    }
}
