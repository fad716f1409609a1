/*
 * Wraps a WebView for the SDK's landing page, with JavaScript turned on and a default client so
 * that navigation stays inside the view.
 */
package com.lorvino.lib.impl;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvino.comm.pi.IWebView;

/**
 * The landing page's WebView; links and redirects stay in it.
 */
public class WebViewImpl implements IWebView {

    private final WebView mWebView;

    public WebViewImpl(Activity activity) {
        mWebView = new WebView(activity);
        // Pages that need JavaScript would not run without this setting.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With any WebViewClient set, link loads stay in this WebView instead of being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public View getView() {
        return mWebView;
    }

    @Override
    public void destroy() {
        mWebView.destroy();
    }
}
