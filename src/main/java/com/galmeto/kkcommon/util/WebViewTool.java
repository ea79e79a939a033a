/*
 * Sets up a WebView for modern pages and starts loading an address. A WebViewClient keeps every
 * link inside the view and reports each address, both when a link is followed and when a page
 * finishes. A WebChromeClient forwards loading progress to the same callback. The callback may be
 * null.
 */
package com.galmeto.kkcommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a web page into a WebView and tells the callback the loading progress and each address
 * the page goes to; links stay inside the WebView.
 */
public class WebViewTool {
    private static final String TAG = "WebViewTool";

    public interface LoadCallback {
        void onProgress(int progress);

        void onPageUrl(String url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void load(Context context, WebView webView, String url, LoadCallback callback) {
        // With no view or no address, a warning is logged and the callback hears nothing.
        if (webView == null || TextUtils.isEmpty(url)) {
            Logger.logWarning(TAG, "nothing to load: " + url);
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with overview mode, the page is laid out at its own viewport width and zoomed
        // out to fit the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Replaces any client already set on this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                if (callback != null) {
                    callback.onPageUrl(target);
                }
                // Loading the target here and returning true keeps the navigation in this view;
                // the callback hears the address before it loads, and again from onPageFinished.
                view.loadUrl(target);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String finished) {
                if (callback != null) {
                    callback.onPageUrl(finished);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (callback != null) {
                    callback.onProgress(newProgress);
                }
            }
        });
        // The load starts only after both clients are set, so events from the first page reach
        // them.
        webView.loadUrl(url);
    }
}
