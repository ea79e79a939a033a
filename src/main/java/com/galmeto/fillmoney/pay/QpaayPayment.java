/*
 * Hands the order to QpaayActivity with the order id, the server's code URL and the payment
 * config, then calls finishIfRequested at once.
 */
package com.galmeto.fillmoney.pay;

import android.content.Context;
import android.content.Intent;

import com.galmeto.fillmoney.qpay.QpaayActivity;
import com.galmeto.kkcommon.payment.PaymentHelper;

public class QpaayPayment extends BasePayFlow {

    public QpaayPayment(Context context, PaymentHelper paymentHelper, long userId, int quantity, long rewardId, String userName) {
        super(context, paymentHelper, userId, quantity, rewardId, userName);
    }

    /**
     * Only defers to the base class, since QpaayActivity is started with startActivity and not for
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onMobileWalletPay() {

    }

    @Override
    public void onMobileNumberPay(String actionName) {

    }

    @Override
    public void startPayWebview(String orderId, int money, String orderUrl, int selectedPayment) {
        Intent intent = new Intent(context, QpaayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("code_url", orderUrl);
        intent.putExtra("payment", payConfig);
        // No request code is used, so no result returns to this flow.
        getActivity().startActivity(intent);
        finishIfRequested();
    }


}
