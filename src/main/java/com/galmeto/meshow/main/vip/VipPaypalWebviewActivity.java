/*
 * Pay web page used by BuyVipActivity's web-order flow: any redirect URL handed to verifyPayment
 * is turned into a successful payment. The activity then finishes with RESULT_OK and the order id
 * under the "adminOrderNo" extra, which BuyVipActivity matches against its pending order.
 * goPayFail only logs and delegates to the inherited goFinish. The lifecycle and key overrides
 * only add tracing hooks around the super calls.
 */
package com.galmeto.meshow.main.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galmeto.fillmoney.PayWebviewActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.paytm.pgsdk.PaytmLog;

@NBSInstrumented
public class VipPaypalWebviewActivity extends PayWebviewActivity {
    private static final String TAG13 = VipPaypalWebviewActivity.class.getSimpleName();

    /**
     * paypal跳转的回调url
     */
    @Override
    protected void verifyPayment(String url) {
        PaytmLog.debug(TAG13, "paypalRedirect  url = " + url);
        // The redirect URL is only logged; money is passed as 0 and the order id is the inherited
        // orderId field.
        returnPaySuccess(0L, orderId);
    }

    @Override
    protected void returnPaySuccess(long money, final String orderId) {
        PaytmLog.debug(TAG13, "refreshUi  money " + money + " orderId = " + orderId);
        // The extra carries the inherited orderId field rather than the orderId parameter, though
        // verifyPayment passes that same field.
        setResult(RESULT_OK, new Intent().putExtra("adminOrderNo", this.orderId));
        finish();
    }

    @Override
    protected void goPayFail() {
        PaytmLog.debug(TAG13, "VipPaypalWebviewActivity  gotoFailed()");
        goFinish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(VipPaypalWebviewActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, VipPaypalWebviewActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VipPaypalWebviewActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(VipPaypalWebviewActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(VipPaypalWebviewActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VipPaypalWebviewActivity.class.getName());
        super.onStop();
    }
}
