/*
 * Callbacks of NumberCodeView: onCodeChanged comes with every edit, and onCodeEntered comes once
 * the text reaches full length.
 */
package com.galmenix.android.sdk.uikit.widget.numberCode;

public interface NumberCodeListener {
    void onCodeEntered(String code);

    void onCodeChanged(String code);
}
