package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkcommon.widget.webview.SimpleWebView;
import com.galmeto.meshow.goldtask.TaskViewHolder;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

/**
 * Shows the PK rank score rule page in a WebView placed inside web_rl. initWebView builds and
 * configures a new SimpleWebView, then loads ServerUrl.PK_RANK_INTEGRAL_RULE after a 100 ms delay;
 * the view stays invisible until loading progress reaches 74. onShow tears the WebView down and
 * drops every pending handler task, so initWebView must be called after it for content to appear
 * again. Navigation started by the page goes nowhere, load errors hide the view, and SSL errors
 * are logged and cancel the load.
 */
@NBSInstrumented
public class PKRankRuleUi extends TaskViewHolder {

    public final static String TAG = PKRankRuleUi.class.getSimpleName();

    private Context context;

    /**
     * Monitor held in onProgressChanged while the visibility update is posted.
     */
    private Object lock = new Object();

    private WebView webView;

    /**
     * Built with the no-arg constructor, so it uses the looper of the thread that creates this
     * holder; the delayed load and the visibility updates run there.
     */
    private Handler handler = new Handler();

    private RelativeLayout webContainer;

    public PKRankRuleUi(Context context,View findView){
        super(context,findView);
        this.context = context;
    }

    /**
     * Stops loading and clears state before destroy(), which comes last because a destroyed
     * WebView may not be used. Any exception is printed, so the caller still goes on to null its
     * field.
     */
    private void destroyWebView(WebView webView) {
        try {
            webView.stopLoading();
            webView.clearFormData();
            webView.clearAnimation();
            webView.clearDisappearingChildren();
            webView.clearView();
            webView.clearHistory();
            webView.destroyDrawingCache();
            webView.freeMemory();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Locks on the class object, so this teardown is serialized across all instances, not just
        // this one.
        synchronized (PKRankRuleUi.class) {
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.clearCache(true);
                destroyWebView(webView);
                webView = null;
            }
            // Drops the pending loadUrl runnable as well as queued visibility posts; otherwise the
            // delayed load would read a null webView field and throw.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void initWebView() {
        webContainer = (RelativeLayout) findView(R.id.web_rl);
        webView = new SimpleWebView(KKCommonApplication.getInstance());
        webView.setBackgroundResource(R.color.transparent);
        webView.setVisibility(View.INVISIBLE);
        webContainer.removeAllViews();
        webContainer.addView(webView);
        webView.setBackgroundColor(0);
        // On API 21 and up, insecure resources inside a secure page are never loaded.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setClickable(true);
        // API 24 and up fixes the initial scale at 100% with the wide viewport off; older versions
        // use the wide viewport, and overview mode below fits the page to the view width.
        if (Build.VERSION.SDK_INT >= 24) {
            webView.setInitialScale(100);
            webView.getSettings().setUseWideViewPort(false);
        }else{
            webView.getSettings().setUseWideViewPort(true);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);

        // 使用localStorage则必须打开
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        NBSWebLoadInstrument.setWebViewClient(webView, new MyWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        // The runnable reads the webView field when it runs 100 ms later, not necessarily the
        // instance built here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(ServerUrl.PK_RANK_INTEGRAL_RULE.getUrl());
            }
        },100);
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        /**
         * Progress runs from 0 to 100 and is turned into visibility on the handler's thread: 60
         * keeps the view INVISIBLE, 80 makes it VISIBLE. The null check covers posts that run
         * after onShow has destroyed the view.
         */
        @Override
        public void onProgressChanged(WebView view, final int progress) {
            synchronized (lock) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(webView == null){
                            return;
                        }
                        if (progress >= 74) {
                            webView.setVisibility(View.VISIBLE);
                        } else {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                super.onProgressChanged(view, progress);
            }
        }
    }

    @NBSInstrumented
    private class MyWebViewClient extends NBSWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Uses GONE rather than INVISIBLE, on the webView field rather than the view argument; a
         * later progress post of 74 or more sets it VISIBLE again.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            webView.setVisibility(View.GONE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Returning true with no other handling means links and redirects started by the page go
         * nowhere; the initial loadUrl call does not pass through here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }


        /**
         * The message is picked from the primary error: SSL_EXPIRED gives "The certificate has
         * expired.", and any other code keeps the generic text. The message is only logged, then
         * cancel() stops the load.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Logger.logDebug(TAG, "onReceivedSslError...");
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case android.net.http.SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case android.net.http.SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case android.net.http.SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case android.net.http.SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            Logger.logDebug(TAG, message);
            handler.cancel();
        }
    }

}
