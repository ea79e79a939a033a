/*
 * Opens the EasyPaisa payment page for a mobile wallet. The mobile wallet choice first shows the
 * shared number dialog with the mobile number tip. The page's address is then built from the
 * target id, the order id, the amount, the mobile account type "MA", the number and the email from
 * that dialog. The order details go along as extras, and the result returns under `taskId`.
 */
package com.galmeto.fillmoney.pay;

import android.content.Context;
import android.content.Intent;

import com.galmeto.fillmoney.PayWebviewActivity;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkfillmoney.R;

/**
 * EasyPaisa (type 56), a mobile wallet: the wallet's number and an email are asked in
 * InputWebviewPayment's dialog, then the EasyPaisa page opens for the mobile account ("MA").
 */
public class Pay56Handler extends InputWebviewPayment {

    public Pay56Handler(Context context, PaymentHelper paymentHelper, long userId, int quantity, long rewardId, String userName) {
        super(context, paymentHelper, userId, quantity, rewardId, userName);
    }

    @Override
    public void onMobileWalletPay() {
        // The wallet path reuses the phone number dialog, so the number and email are asked in the
        // same place.
        onMobileNumberPay(getStringRes(R.string.kk_input_mobile_number_tip));
    }

    @Override
    public void startPayWebview(String orderId, int money, String orderUrl, int selectedPayment) {
        Intent intent = new Intent(context, PayWebviewActivity.class);
        intent.putExtra("PayWebviewActivity.url",
                ApiUrlBuilder.buildEasypaisaUrl(targetId, orderId, money, "MA", phoneNumber, false, email));
        intent.putExtra("PayWebviewActivity.title", getStringRes(BasePayFlow.getPayNameRes(payConfig.payType)));
        intent.putExtra("orderId", orderId);
        intent.putExtra("money", money);
        intent.putExtra("enterFrom", userId);
        intent.putExtra("payMode", selectedPayment);
        // The result is matched back to this payment by the `taskId` request code.
        getActivity().startActivityForResult(intent, taskId);
    }
}
