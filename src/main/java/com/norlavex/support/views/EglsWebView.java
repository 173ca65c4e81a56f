/*
 * Gives every instance, from either constructor, JavaScript and DOM storage, and a plain
 * WebViewClient, so a link the page follows loads in this view instead of being handed to another
 * app.
 */
package com.norlavex.support.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's web view: JavaScript and storage on, and every page opened inside it.
 */
public class EglsWebView extends WebView {

    public EglsWebView(Context context) {
        super(context);
        init();
    }

    public EglsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
