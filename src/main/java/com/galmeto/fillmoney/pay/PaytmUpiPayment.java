/*
 * Pays through UPI, directing the request to the app named "paytm". startPayWebview asks the
 * server, with UpiVerifyRequest, for payee details and launches the SDK with a PaytmUpiCallback,
 * which marks finished on completion. Checking the outcome is a separate step. queryPaymentStatus
 * asks the server for the status of the orderId saved in startPayWebview, then credits the order,
 * reports it pending or reports failure.
 */
package com.galmeto.fillmoney.pay;

import android.content.Context;

import app.payment.request.UpiOrderStatusRequest;
import app.payment.request.UpiVerifyRequest;
import upi.sdk.core.UpiPayRequest;

import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkfillmoney.R;

public class PaytmUpiPayment extends BasePayFlow {

    private String orderId;
    /**
     * Package-private so that PaytmUpiCallback can set it. Reset to false whenever a payment or a
     * status query starts.
     */
    boolean finished;


    public PaytmUpiPayment(Context context, PaymentHelper paymentHelper, long userId, int quantity, long rewardId, String userName) {
        super(context, paymentHelper, userId, quantity, rewardId, userName);
    }

    @Override
    public void onMobileNumberPay(String actionName) {

    }

    @Override
    public void onMobileWalletPay() {

    }

    @Override
    public void startPayWebview(final String orderId, int money, String orderUrl, int selectedPayment) {
        finished = false;
        this.orderId = orderId;
        // The loading dialog is dismissed first in the response handler, on both success and
        // failure.
        showLoadingDialog(getStringRes(R.string.payment_getting_order));
        // The request carries money, targetId, orderId and a trailing true, where UpiPayment
        // passes false.
        RequestDispatcher.getInstance().submit(
                new UpiVerifyRequest(context, response -> {
                    dismissProgress();
                    // All three checks must pass before the builder reads data; otherwise the
                    // unknown-error toast ends the flow.
                    if (response.isSuccess() && response.getData() != null && response.getData().data != null) {
                        UpiPayRequest.Builder builder = new UpiPayRequest.Builder(response.getData().data.vpa,
                                response.getData().data.vpaName, response.getData().data.merchantCode,
                                response.getData().data.transactionRefId, response.getData().data.amount, new PaytmUpiCallback(this));
                        UpiPayRequest request = builder.build();
                        // payWithApp targets the app named "paytm", where UpiPayment calls
                        // pay(context) instead.
                        request.payWithApp(context, "paytm");
                    } else {
                        AppUtil.showToastMessage(context.getString(R.string.payment_unknown_error));
                        finishIfRequested();
                    }

                }, money, targetId, orderId, true));

    }

    /**
     * Queries the orderId kept by the last startPayWebview, so orderId is null if that method
     * never ran.
     */
    public void queryPaymentStatus() {
        finished = false;
        showLoadingDialog(getStringRes(R.string.payment_getting_order));
        RequestDispatcher.getInstance().submit(new UpiOrderStatusRequest(context, response -> {
            dismissProgress();
            if (response.isSuccess() && response.getData() != null && response.getData().data != null) {
                // 0 credits through refreshMoney, 1 shows a pending alert and 2 shows the
                // unknown-error toast. Both 1 and 2 then call finishIfRequested, while any other
                // value does nothing beyond dismissing the progress dialog.
                switch (response.getData().data.result) {
                    case 0:
                        refreshMoney(0L, orderId);
                        break;
                    case 1:
                        AppUtil.showAlertMessage(context, context.getString(R.string.kk_pay_order_pending_msg));
                        finishIfRequested();
                        break;
                    case 2:
                        AppUtil.showToastMessage(context.getString(R.string.payment_unknown_error));
                        finishIfRequested();
                        break;
                    default:
                        break;
                }
            } else {
                AppUtil.showToastMessage(context.getString(R.string.payment_unknown_error));
                finishIfRequested();
            }
        }, orderId));
    }


    /**
     * Reads the flag that PaytmUpiCallback.onComplete sets and that both request methods clear.
     */
    public boolean isFinished() {
        return finished;
    }

}
