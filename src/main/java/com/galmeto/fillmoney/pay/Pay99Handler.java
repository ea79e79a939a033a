package com.galmeto.fillmoney.pay;

import android.content.Context;

import com.galmeto.kkcommon.payment.PaymentHelper;

/**
 * pay.nl payments (type 99): the order's redirect URL opens in PayWebviewActivity. Adds nothing to
 * WebPayFlow.
 */
public class Pay99Handler extends WebPayFlow {

    public Pay99Handler(Context context, PaymentHelper payConfig, long userId, int rewardId, long targetId, String userName) {
        super(context, payConfig, userId, rewardId, targetId, userName);
    }
}
