/*
 * WebView page built on PayWebviewActivity that treats reaching a configured success URL as
 * completion. On back, it finishes when the parent allows leaving or when the current page is the
 * success URL. It sets RESULT_OK only in the success case; otherwise back steps through web
 * history. The success URL comes from the Intent and is read before the parent's onCreate.
 */
package com.galmeto.fillmoney.payoneer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galmeto.fillmoney.PayWebviewActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * payoneer自助注册和登录
 */
@NBSInstrumented
public class PayoneerRegisterAndLoginActivity extends PayWebviewActivity {

    /**
     * Target URL read from the Intent; null or empty means no page ever counts as success.
     */
    private String successUrl;

    @Override
    protected boolean isActivityBack() {
        // Adds the success page as one more reason to leave instead of navigating back in the web
        // history.
        return super.isActivityBack() || isPaySuccess();
    }

    private boolean isPaySuccess() {
        // Exact string comparison with the current WebView URL, so a URL that differs only by a
        // query or a trailing slash is not a match.
        return !TextUtils.isEmpty(successUrl) && successUrl.equals(webView.getUrl());
    }

    @Override
    public void onBackPressed() {
        // When the parent allows leaving but the success URL is not showing, the activity finishes
        // without setting a result here.
        if (isActivityBack()) {
            if (isPaySuccess()) {
                setResult(RESULT_OK);
            }
            finish();
        } else {
            webView.goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PayoneerRegisterAndLoginActivity.class.getName());
        // Read before super.onCreate so that the field is already set while the parent sets itself
        // up.
        successUrl = getIntent().getStringExtra("PayWebviewActivity.payoneer_success_url");
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, PayoneerRegisterAndLoginActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PayoneerRegisterAndLoginActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PayoneerRegisterAndLoginActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PayoneerRegisterAndLoginActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PayoneerRegisterAndLoginActivity.class.getName());
        super.onStop();
    }
}
