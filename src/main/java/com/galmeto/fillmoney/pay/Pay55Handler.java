/*
 * Opens M-Pesa's payment page for an order in `PayWebviewActivity`. The page's address is built
 * from the target id, the order id, the phone number entered in the dialog and the amount. The
 * order, amount, user and payment mode go along as extras, and the result comes back to the
 * calling activity.
 */
package com.galmeto.fillmoney.pay;

import android.content.Context;
import android.content.Intent;

import com.galmeto.fillmoney.PayWebviewActivity;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;

/**
 * M-Pesa (type 55): the same phone number dialog and result handling as InputWebviewPayment; the
 * payment page is M-Pesa's, for the number given.
 */
public class Pay55Handler extends InputWebviewPayment {

    public Pay55Handler(Context context, PaymentHelper paymentHelper, long userId, int quantity, long rewardId, String userName) {
        super(context, paymentHelper, userId, quantity, rewardId, userName);
    }

    @Override
    public void startPayWebview(String orderId, int money, String orderUrl, int selectedPayment) {
        Intent intent = new Intent(context, PayWebviewActivity.class);
        // The address depends on `phoneNumber`, so the number dialog must have filled it in before
        // this runs.
        intent.putExtra("PayWebviewActivity.url", ApiUrlBuilder.buildMpesaUrl(targetId, orderId, phoneNumber, money));
        intent.putExtra("PayWebviewActivity.title", getStringRes(BasePayFlow.getPayNameRes(payConfig.payType)));
        intent.putExtra("orderId", orderId);
        intent.putExtra("money", money);
        intent.putExtra("enterFrom", userId);
        intent.putExtra("payMode", selectedPayment);
        // Using `taskId` as the request code lets the result be matched to this payment when it
        // returns.
        getActivity().startActivityForResult(intent, taskId);
    }
}
