/*
 * Reuses the phone-and-email dialog and result handling of InputWebviewPayment, changing only the
 * URL given to the web view.
 */
package com.galmeto.fillmoney.pay;

import android.content.Context;
import android.content.Intent;

import com.galmeto.fillmoney.PayWebviewActivity;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;

public class SimpleWebviewPayment extends InputWebviewPayment {


    public SimpleWebviewPayment(Context context, PaymentHelper paymentHelper, long userId, int quantity, long rewardId, String userName) {
        super(context, paymentHelper, userId, quantity, rewardId, userName);

    }


    /**
     * orderUrl is ignored here as well. The URL comes from ApiUrlBuilder.buildAamarpayUrl, built
     * from the same inputs as in the parent. Starting for result with taskId keeps the inherited
     * onActivityResult in effect.
     */
    @Override
    public void startPayWebview(String orderId, int money, String orderUrl, int selectedPayment) {
        Intent intent = new Intent(context, PayWebviewActivity.class);
        String payContent = ApiUrlBuilder.buildAamarpayUrl(targetId, orderId, phoneNumber, email, money, selectedPayment);
        intent.putExtra("PayWebviewActivity.url", payContent);
        intent.putExtra("PayWebviewActivity.title", getStringRes(BasePayFlow.getPayNameRes(payConfig.payType)));
        intent.putExtra("orderId", orderId);
        intent.putExtra("money", money);
        intent.putExtra("enterFrom", userId);
        intent.putExtra("payMode", selectedPayment);
        getActivity().startActivityForResult(intent, taskId);
    }

}
