/*
 * Activity that shows a help page in a WebView, keeping the page hidden behind a progress bar and
 * an info text until loading reaches 74 percent. Pausing and resuming the WebView are done by
 * reflection. A flag records the last pause state in case isPaused cannot be called. The back key
 * first walks back through the page history and otherwise finishes the parent activity. SSL errors
 * show a dialog and cancel the load. The lifecycle methods are wrapped in instrumentation calls
 * that report activity start, resume, restart and stop.
 */
package com.galmeto.meshow.main.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.lang.reflect.Method;

@NBSInstrumented
public class UserServiceCenter extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView errorView;
    /**
     * The last progress reported by ProgressChromeClient; onResume uses it to decide whether to
     * show the loading views again.
     */
    private int progress = 0;
    /**
     * Set by pauseWebView and resumeWebView only when their reflective call succeeds;
     * isWebViewPaused falls back to it when its own reflective call fails.
     */
    private boolean webViewPaused = false;

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        progressBar=(ProgressBar) findViewById(R.id.progress_center);
        errorView=(TextView) findViewById(R.id.error_info);
        webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setClickable(true);
        webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // Handles SSL errors and keeps link navigation inside this WebView.
        MyWebViewClient client = new MyWebViewClient();
        if (!(webView instanceof WebView)) {
            webView.setWebViewClient(client);
        } else {
            NBSWebLoadInstrument.setWebViewClient(webView, client);
        }
        // Progress updates drive which views are visible, through the 74 threshold below.
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.loadUrl("http://www.video-portal.example/m/help/novice_android.html");
    }

    /**
     * getDeclaredMethod finds only methods declared on the WebView's runtime class itself, not
     * inherited ones. If the lookup or the call throws, the result is the stored flag.
     */
    private boolean isWebViewPaused() {
        Class clazz = webView.getClass();
        try {
            Method method=clazz.getDeclaredMethod("isPaused");
            return (Boolean) method.invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return webViewPaused;
    }

    /**
     * If the lookup or the call throws, the flag is left unchanged, so isWebViewPaused's fallback
     * can still report "not paused".
     */
    private void pauseWebView() {
        Class clazz = webView.getClass();
        try {
            Method pauseMethod = clazz.getDeclaredMethod("onPause");
            pauseMethod.invoke(webView);
            webViewPaused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void resumeWebView() {
        Class clazz = webView.getClass();
        try {
            Method pauseMethod = clazz.getDeclaredMethod("onResume");
            pauseMethod.invoke(webView);
            webViewPaused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports the event after the superclass has handled the back press.
        EventReporter.reportEvent(this, "170", "97");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UserServiceCenter.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_service_webview);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses, then stops loading, then destroys the WebView; there is nothing to do if the
        // view was never found.
        if(webView!=null){
            pauseWebView();
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, UserServiceCenter.class.getName());
        // With page history, back navigates within the WebView and the key event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {

            // With no history, the parent activity is finished and false is returned, so this
            // activity's own back handling is not run.
            getParent().finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
           progress = newProgress;
            // Below 74 the WebView stays invisible and the progress bar and info text are shown;
            // from 74 up the reverse. For example, 50 hides the page and 80 shows it, and a later
            // drop below 74 during a new load hides it again.
            if (newProgress >= 74) {
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
                if(errorView.isShown()){
                    errorView.setVisibility(View.GONE);
                }
                if (!webView.isShown()) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (webView.isShown()) {
                    webView.setVisibility(View.INVISIBLE);
                }
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (!errorView.isShown()) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
            super.onProgressChanged(view, newProgress);

        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Both loading views are hidden while paused; onResume shows them again if loading had not
        // reached 74.
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        if (!isFinishing()) {
            // A message of type 2000 is sent on every pause except when the activity is finishing.
            AppMessage appMessage = new AppMessage(2000, 0L, 0, null, null, null);
            EventManager.getInstance().dispatch(appMessage);
        }
        // The paused check keeps onPause from being invoked on an already paused WebView.
        if (!isWebViewPaused()) pauseWebView();
    }
    
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UserServiceCenter.class.getName());
        // Uses the same 74 threshold as ProgressChromeClient, so the loading views come back only
        // for a page that was still loading.
        if(progress < 74) {
            progressBar.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Resumes only a WebView that reports, or is recorded as, paused; the first resume after
        // onCreate finds it not paused.
        if (isWebViewPaused()) {
            resumeWebView();
        }
        EventReporter.reportEvent(this, "170", "99");

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UserServiceCenter.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UserServiceCenter.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UserServiceCenter.class.getName());
        super.onStop();
    }

    @NBSInstrumented
    private class MyWebViewClient extends NBSWebViewClient {
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Logger.logDebug(UserServiceCenter.TAG, "onReceivedSslError...");
            AlertDialog.Builder builder = new AlertDialog.Builder(UserServiceCenter.this);
            // The primary error code picks the first sentence of the message; any code not listed
            // falls to the generic text.
            int errorid = error.getPrimaryError();
            final String errorString;
            switch (errorid)
            {
                case 0:
                    // SSL_NOTYETVALID
                    errorString = "The certificate is not yet valid.";
                    break;
                case 1:
                    // SSL_EXPIRED
                    errorString = "The certificate has expired.";
                    break;
                case 2:
                    // SSL_IDMISMATCH
                    errorString = "The certificate Hostname mismatch.";
                    break;
                case 3:
                    // SSL_UNTRUSTED
                    errorString =  "The certificate authority is not trusted.";
                    break;
                default:
                    errorString = "SSL Certificate error.";
                    break;
            }

            String message = errorString+" The page will not be loaded.";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            // Both buttons cancel the request, so after an SSL error the page is never loaded,
            // whichever button is pressed.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;

        }
    }
}
