/*
 * Shows a web page whose URL and first title come from intent extras, in a WebView with JavaScript
 * and DOM storage on and mixed content refused. initViews reads the URL, finds the views, installs
 * both clients, sets up the WebView and loads the page, then wires the buttons. The WebViewClient
 * keeps followed links inside this WebView and cancels pages with SSL errors. It also shows the
 * close button only while there is history to go back through. The WebChromeClient puts in the
 * page's own title and drives the progress bar. Both the on-screen and system back step back
 * through history first and close the screen only when none is left.
 */
package com.obdarex.homecamera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdarex.common.util.Logger;
import com.obdarex.homecamera.R;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView backTextView;
    private TextView titleTextView;
    private TextView closeTextView;
    /**
     * Becomes true at the first onPageStarted, so the reload there happens just once per activity.
     */
    private boolean initialUrlLoaded = false;
    /**
     * Filled from the url extra by readIntentUrl.
     */
    private String pageUrl;

    /** Opens url under the given title, which shows until the page gives its own. */
    public static void gotoWebActivity(Context context, String url, String title) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("url", url).putExtra("title", title));
    }

    @Override
    public void initViews() {
        // Must run first, because the log line and loadUrl below read pageUrl.
        readIntentUrl();
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.web_progressBar);
        backTextView = findViewById(R.id.web_back_tv);
        titleTextView = findViewById(R.id.web_title_tv);
        closeTextView = findViewById(R.id.web_close_tv);
        // With no title extra, the title stays blank until the page reports one.
        titleTextView.setText(getIntent().getStringExtra("title"));
        setupWebViewClient();
        setupWebChromeClient();

        // The mixed content setting exists only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Passing true also removes the cache's disk files, so the page is fetched afresh each
        // time the screen opens.
        webView.clearCache(true);
        Logger.logError("webActivity", "protocolWeb url:" + pageUrl);
        webView.loadUrl(pageUrl);
        setupClickListeners();
    }

    private void setupWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the title from the intent stays in place.
                if (!TextUtils.isEmpty(title)) {
                    titleTextView.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again and moves it, so it comes
                // back when a later page starts.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debugLog("url:" + url);
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops loading any page whose certificate check fails, with no prompt
                // to the user.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.logError("webActivity", "onPageStarted");
                // Reload the first page once when it starts loading
                if (!initialUrlLoaded) {
                    // Set before loadUrl, since that load calls onPageStarted again and would
                    // otherwise start another reload each time.
                    initialUrlLoaded = true;
                    view.loadUrl(url);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.logError("webActivity", "onPageFinished");
                // Close appears once there is history, so the user can leave in one tap instead of
                // stepping back page by page.
                closeTextView.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
                super.onPageFinished(view, url);
            }

        });
    }

    private void setupClickListeners() {
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: history first, then finish.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves at once, whatever history the WebView holds.
                finish();
            }
        });
    }

    private void readIntentUrl() {
        pageUrl = getIntent().getStringExtra("url");
    }

    @Override
    public void onBackPressed() {
        // System back walks the page history before it leaves the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_activity;
    }
}
