/*
 * Opens PayWebviewActivity directly on the order URL returned by the server, with no dialog step,
 * since both the number and wallet hooks are empty. Along with order, amount and payment mode, it
 * also passes rewardId, the user name and coinAmount to the web view.
 */
package com.galmeto.fillmoney.pay;

import android.content.Context;
import android.content.Intent;

import com.galmeto.fillmoney.PayWebviewActivity;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.httpnew.reqtask.MessageTask;

public class PayWebviewPayment extends BasePayFlow {

    public PayWebviewPayment(Context context, PaymentHelper paymentHelper, long userId, int quantity, long rewardId, String userName) {
        super(context, paymentHelper, userId, quantity, rewardId, userName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The web view here is started with request code 18, so this branch acts only when taskId
        // and the incoming request code both equal 50002.
        if (requestCode == taskId) {
            if (requestCode == 50002) {
                // Post a type 207 task tagged with this flow's request code
                MessageTask addCoin = new MessageTask() {
                    @Override
                    public CallMessage createMessage() {
                        CallMessage message = new CallMessage();
                        message.setTaskId(taskId);
                        return message;
                    }

                    @Override
                    public int getTaskType() {
                        return 207;
                    }
                };
                CallbackManager.getInstance().submitRequest(addCoin);
                finishIfRequested();
            }
        }
    }

    @Override
    public void onMobileWalletPay() {

    }

    @Override
    public void onMobileNumberPay(String actionName) {

    }

    @Override
    public void startPayWebview(String orderId, int money, String orderUrl, int selectedPayment) {

        Intent intent = new Intent(context, PayWebviewActivity.class);
        // Uses the server-supplied orderUrl unchanged, whereas InputWebviewPayment builds its own
        // URL.
        intent.putExtra("PayWebviewActivity.url", orderUrl);
        intent.putExtra("PayWebviewActivity.title", getStringRes(BasePayFlow.getPayNameRes(payConfig.payType)));
        intent.putExtra("orderId", orderId);
        intent.putExtra("money", money);
        intent.putExtra("enterFrom", userId);
        intent.putExtra("payMode", selectedPayment);
        // Only this flow sends these three extras.
        intent.putExtra("rewardId", rewardId);
        intent.putExtra("TopUpUserName", userName);
        intent.putExtra("TopUpUserCoins", coinAmount);
        // finishIfRequested runs right after the launch, without waiting for the web view's
        // result.
        getActivity().startActivityForResult(intent, 18);
        finishIfRequested();
    }


}
