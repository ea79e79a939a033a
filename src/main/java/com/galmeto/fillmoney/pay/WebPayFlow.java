/*
 * Completes the order flow by opening PayWebviewActivity for the redirect URL that requestOrder
 * returns, passing order and buyer details as extras. Results forwarded to onActivityResult send
 * the type-207 message only for request code 50002 when it matches taskId. The mobile-number and
 * mobile-wallet hooks are empty, so those payment types start no order in this flow.
 */
package com.galmeto.fillmoney.pay;

import android.content.Context;
import android.content.Intent;

import com.galmeto.fillmoney.PayWebviewActivity;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.parser.CallMessage;

public class WebPayFlow extends BasePayFlow {

    public WebPayFlow(Context context, PaymentHelper payConfig, long userId, int rewardId, long targetId, String userName) {
        super(context, payConfig, userId, rewardId, targetId, userName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass, so taskId has to be set to 50002 for this branch to run.
        if (requestCode == taskId && requestCode == 50002) {
            RequestTask requestTask = new RequestTask() {

                @Override
                public CallMessage buildMessage() {
                    CallMessage msg = new CallMessage();
                    msg.setTaskId(taskId);
                    return msg;
                }

                @Override
                public int getMsgType() {
                    return 207;
                }
            };
            CallbackManager.getInstance().submitRequest(requestTask);
            finishIfRequested();
        }
    }

    @Override
    public void startPayWebview(String orderId, int amount, String url, int payMode) {
        // The title comes from payConfig.payType, not payMode; when called from requestOrder both
        // hold the same value. The activity starts with request code 18, and the flow finishes at
        // once when finishOnExit is set.
        Intent intent = new Intent(context, PayWebviewActivity.class);
        intent.putExtra("PayWebviewActivity.url", url);
        intent.putExtra("PayWebviewActivity.title",
                getStringRes(BasePayFlow.getPayNameRes(payConfig.payType)));
        intent.putExtra("orderId", orderId);
        intent.putExtra("money", amount);
        intent.putExtra("payMode", payMode);
        intent.putExtra("rewardId", rewardId);
        intent.putExtra("TopUpUserName", userName);
        intent.putExtra("TopUpUserCoins", coinAmount);
        intent.putExtra("enterFrom", userId);
        getActivity().startActivityForResult(intent, 18);
        finishIfRequested();
    }

    @Override
    public void onMobileWalletPay() {
    }

    @Override
    public void onMobileNumberPay(String tipText) {
    }
}
