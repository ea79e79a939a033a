/*
 * Opens the JazzCash payment page for a mobile wallet. The mobile wallet choice shows the shared
 * number dialog with the mobile number tip. The page's address is then built from the target id,
 * the order id, the amount and that number. The order, amount, user and payment mode go along as
 * extras, and the result comes back under `taskId`.
 */
package com.galmeto.fillmoney.pay;

import android.content.Context;
import android.content.Intent;

import com.galmeto.fillmoney.PayWebviewActivity;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkfillmoney.R;

/**
 * JazzCash (type 57), a mobile wallet: the wallet's number is asked in InputWebviewPayment's
 * dialog, then the JazzCash page opens for it.
 */
public class Pay57Handler extends InputWebviewPayment {

    public Pay57Handler(Context context, PaymentHelper paymentHelper, long userId, int quantity, long rewardId, String userName) {
        super(context, paymentHelper, userId, quantity, rewardId, userName);
    }

    @Override
    public void onMobileWalletPay() {
        // The wallet number is asked through the same dialog as other phone payments, with the
        // mobile number tip.
        onMobileNumberPay(getStringRes(R.string.kk_input_mobile_number_tip));
    }

    @Override
    public void startPayWebview(String orderId, int money, String orderUrl, int selectedPayment) {
        Intent intent = new Intent(context, PayWebviewActivity.class);
        // `phoneNumber` is the number entered in the dialog, and the address depends on it.
        intent.putExtra("PayWebviewActivity.url", ApiUrlBuilder.buildJazzCashUrl(targetId, orderId, money, phoneNumber));
        intent.putExtra("PayWebviewActivity.title", getStringRes(BasePayFlow.getPayNameRes(payConfig.payType)));
        intent.putExtra("orderId", orderId);
        intent.putExtra("money", money);
        intent.putExtra("enterFrom", userId);
        intent.putExtra("payMode", selectedPayment);
        // `taskId` is the request code, so the returning result reaches this payment's handling.
        getActivity().startActivityForResult(intent, taskId);
    }
}
