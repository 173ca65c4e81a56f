package com.norlavex.support.activities;

import android.app.Activity;
import android.os.Bundle;

import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsWebView;

/**
 * Shows a web page, such as a web payment, given by the extra "url". Back closes it.
 */
public class EglsBrowserAcitivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        LogUtil.debug("EglsBrowserAcitivity -> onCreate(" + url + "," + getIntent().getIntExtra("clientAction", -1) + ")");
        EglsWebView webView = new EglsWebView(this);
        setContentView(webView);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
