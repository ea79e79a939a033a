package com.galmeto.fillmoney.pay;

import android.content.Context;

import com.galmeto.kkcommon.payment.PaymentHelper;

/**
 * PayPal and card payments (types 10 and 69): the order's redirect URL, the PayPal checkout, opens
 * in PayWebviewActivity, which confirms the payment when PayPal returns to the app's return URL.
 * Adds nothing to WebPayFlow.
 */
public class Pay10Handler extends WebPayFlow {

    public Pay10Handler(Context context, PaymentHelper payConfig, long userId, int rewardId, long targetId, String userName) {
        super(context, payConfig, userId, rewardId, targetId, userName);
    }
}
