/*
 * Receives UPI SDK results for a PaytmUpiPayment. On completion it only sets the owner's finished
 * flag and does no order check; on error it shows the SDK message and calls finishIfRequested.
 */
package com.galmeto.fillmoney.pay;

import upi.sdk.core.callback.UpiPayError;
import upi.sdk.core.callback.UpiPayListener;

import com.galmeto.kkcommon.util.AppUtil;

class PaytmUpiCallback implements UpiPayListener {


    final PaytmUpiPayment owner;

    PaytmUpiCallback(PaytmUpiPayment owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {

        owner.finished = true;
    }

    @Override
    public void onError(UpiPayError error, String s) {
        AppUtil.showToastMessage(s);
        owner.finishIfRequested();
    }

}
