package com.galmenix.android.sdk.bridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * What the SDK's pages may ask of the app: starting a payment.
 */
public class JsBridge {
    private final WebView webView;
    private final PayCallback payCallback;

    public JsBridge(WebView webView, PayCallback payCallback) {
        this.webView = webView;
        this.payCallback = payCallback;
    }

    @JavascriptInterface
    public void startPay(String type, String title, String payload, String openType) {
        webView.post(() -> payCallback.startPay(type, title, payload, openType));
    }
}
