/*
 * Adds nothing to InputWebviewPayment, so it runs the same phone-and-email dialog and payment web
 * view flow.
 */
package com.galmeto.fillmoney.pay;

import android.content.Context;

import com.galmeto.kkcommon.payment.PaymentHelper;

public class DefaultWebviewPayment extends InputWebviewPayment {

    public DefaultWebviewPayment(Context context, PaymentHelper paymentHelper, long userId, int quantity, long rewardId, String userName) {
        super(context, paymentHelper, userId, quantity, rewardId, userName);
    }

}
