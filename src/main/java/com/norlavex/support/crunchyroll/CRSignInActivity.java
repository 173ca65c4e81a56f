package com.norlavex.support.crunchyroll;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsWebView;

/**
 * Crunchyroll sign-in: shows the passport's Crunchyroll page (extra "url") in an EglsWebView. The
 * page ends by loading a return address whose query carries token, uid and ext; they reach
 * CrunchyRollHelper's callback as onSuccess(token, uid, ext). A return without them (the page puts
 * an error there instead) or a page that cannot load is onError; Back is onCancel. A pending
 * logout first clears the web session, so the player signs in afresh.
 */
public class CRSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        LogUtil.debug("CRSignInActivity -> onCreate():url = " + url);

        EglsWebView webView = new EglsWebView(this);
        if (CrunchyRollHelper.getInstance().isNeedLogout()) {
            CookieManager.getInstance().removeAllCookies(null);
            WebStorage.getInstance().deleteAllData();
            webView.clearCache(true);
            CrunchyRollHelper.getInstance().setNeedLogout(false);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleReturn(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.error("CRSignInActivity -> onReceivedError():" + errorCode + " " + description);
                handleError();
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
            CrunchyRollHelper.getInstance().getCRSignInCallback().onCancel();
        }
        finish();
    }

    /**
     * True when url is the passport's return (its query names a token or an error), which ends
     * the sign-in; any other address is loaded as usual.
     */
    private boolean handleReturn(String url) {
        Uri uri = Uri.parse(url);
        if (uri.isOpaque() || (uri.getQueryParameter("token") == null && uri.getQueryParameter("error") == null)) {
            return false;
        }
        String token = uri.getQueryParameter("token");
        String uid = uri.getQueryParameter("uid");
        String ext = uri.getQueryParameter("ext");
        if (FormatUtil.isEmpty(token) || FormatUtil.isEmpty(uid)) {
            LogUtil.error("CRSignInActivity -> handleReturn():error = " + uri.getQueryParameter("error"));
            handleError();
        } else {
            if (CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
                CrunchyRollHelper.getInstance().getCRSignInCallback().onSuccess(token, uid, ext == null ? "" : ext);
            }
            finish();
        }
        return true;
    }

    private void handleError() {
        if (CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
            CrunchyRollHelper.getInstance().getCRSignInCallback().onError();
        }
        finish();
    }
}
