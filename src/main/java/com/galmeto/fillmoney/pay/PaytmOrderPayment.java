/*
 * Pays an order through the Paytm SDK after collecting a phone number and optional email.
 * onMobileNumberPay shows the input dialog and calls requestOrder on Next. startPayWebview then
 * asks the server, through PayTmVerifyRequest, for transaction parameters and hands them to
 * PaytmPGService, with this object as the transaction callback. The SDK reports back through the
 * callback methods. Failures and cancels show a toast and call finishIfRequested.
 * onTransactionResponse forwards the SDK bundle to the server and acts on the status the server
 * returns.
 */
package com.galmeto.fillmoney.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkfillmoney.R;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import app.payment.request.PayTmCallbackRequest;
import app.payment.request.PayTmVerifyRequest;

import java.util.HashMap;

public class PaytmOrderPayment extends BasePayFlow implements PaytmPaymentTransactionCallback {
    /**
     * Assigned in startPayWebview and null until a verify request succeeds.
     */
    private PaytmPGService paytmService;
    private String phoneNumber = "";
    /**
     * Kept from startPayWebview so that onTransactionResponse can pass it to refreshMoney.
     */
    private String orderId;
    private String email = "";
    /**
     * Parameters for PaytmOrder, rebuilt from the verify response for each order.
     */
    private HashMap<String, String> paytmParams;
    /**
     * Separate from the base flow's dialog field, so only this field's showing state guards
     * against duplicate dialogs.
     */
    protected Dialog phoneInputDialog;

    public PaytmOrderPayment(Context context, PaymentHelper paymentHelper, long userId, int quantity, long rewardId, String userName) {
        super(context, paymentHelper, userId, quantity, rewardId, userName);
    }

    /**
     * Shows the cancel string as a toast, then calls finishIfRequested like the other error
     * callbacks.
     */
    @Override
    public void a() {
        AppUtil.showToastMessage(context.getString(R.string.kk_Cancel_));
        finishIfRequested();
    }

    /**
     * The toast text is the message s supplied by the SDK.
     */
    @Override
    public void b(String s) {
        AppUtil.showToastMessage(s);
        finishIfRequested();
    }

    /**
     * Shows the network failure string for getting an order.
     */
    @Override
    public void c() {
        AppUtil.showToastMessage(context.getString(R.string.payment_get_order_failed_network));
        finishIfRequested();
    }

    /**
     * Only the message s is shown; i and s1 are ignored.
     */
    @Override
    public void onErrorLoadingWebPage(int i, String s, String s1) {
        AppUtil.showToastMessage(s);
        finishIfRequested();
    }

    /**
     * The bundle is ignored and only the message is shown.
     */
    @Override
    public void onTransactionCancel(String s, Bundle bundle) {
        AppUtil.showToastMessage(s);
        finishIfRequested();

    }

    /**
     * The SDK result is not acted on directly. The bundle is posted back to the server with
     * PayTmCallbackRequest, and the server's reply decides the outcome. A loading dialog covers
     * the round trip and is dismissed first in the reply handler.
     */
    @Override
    public void onTransactionResponse(Bundle bundle) {
        showLoadingDialog(context.getResources().getString(R.string.payment_getting_order));
        RequestDispatcher.getInstance().submit(new PayTmCallbackRequest(context, response -> {
            dismissProgress();
            // Success needs TagCode "0" and STATUS "TXN_SUCCESS". refreshMoney then runs with 0L
            // and the orderId saved in startPayWebview.
            if (response.getData().TagCode.equals("0") && response.getData().data.STATUS.equals("TXN_SUCCESS")) {
                refreshMoney(0L, orderId);
            } else if (response.getData().TagCode.equals("0") && response.getData().data.STATUS.equals("PENDING")) {
                // A pending status hands finishOnExit to an alert rather than calling
                // finishIfRequested directly. Any other reply, including a non-zero TagCode, falls
                // through to the unknown-error toast.
                AppUtil.showAlertFinishOnOk(context, getStringRes(R.string.kk_pay_order_pending_msg), finishOnExit);
            } else {
                AppUtil.showToastMessage(context.getString(R.string.payment_unknown_error));
                finishIfRequested();
            }
        }, bundle));

    }

    /**
     * Uses the same layout as InputWebviewPayment's dialog, but an outside touch can always
     * dismiss it, its fields start empty and it saves nothing to LocalSettings.
     */
    @Override
    public void onMobileNumberPay(String actionName) {
        if (phoneInputDialog != null && phoneInputDialog.isShowing()) {
            return;
        }
        phoneInputDialog = new Dialog(context, R.style.Theme_KKDialog);
        phoneInputDialog.setCanceledOnTouchOutside(true);
        View v = LayoutInflater.from(context).inflate(R.layout.kk_charge_easypaisa_input_otc, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(actionName);

        EditInputLayout editInputLayout = (EditInputLayout) v.findViewById(R.id.edit_input_account);
        editInputLayout.setMaxLength(20);
        final EditText editText = (EditText) editInputLayout.findViewById(R.id.edt_input);
        editText.setBackgroundResource(R.drawable.kk_charge_eaeypaisa_input_shape);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSelectAllOnFocus(true);
        editText.setSingleLine(true);
        editText.setLines(1);
        editText.setHint(R.string.kk_your_phone_number);

        EditInputLayout editInputLayout_email = (EditInputLayout) v.findViewById(R.id.edit_input_email);
        final EditText editText_email = (EditText) editInputLayout_email.findViewById(R.id.edt_input);
        editText_email.setBackgroundResource(R.drawable.kk_charge_eaeypaisa_input_shape);
        editText_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText_email.setSelectAllOnFocus(true);
        editText_email.setSingleLine(true);
        editText_email.setLines(1);
        editText_email.setHint(R.string.kk_your_email);

        AppUtil.toggleInputMethod(context);

        Button positiveBtn = (Button) v.findViewById(R.id.positive_button);
        positiveBtn.setText(R.string.kk_next);
        positiveBtn.setOnClickListener(view -> {
            String realnumber = editText.getText().toString();
            String realmail = editText_email.getText().toString();
            // Only the phone is checked; an empty phone keeps the dialog open and shows a toast.
            if (!TextUtils.isEmpty(realnumber)) {
                phoneNumber = realnumber;
                email = realmail;
                // phoneNumber and email are set first because startPayWebview sends both in the
                // verify request.
                requestOrder(quantity);
                phoneInputDialog.dismiss();
            } else {
                AppUtil.showToastByResId(context, R.string.kk_input_mobile_number_empty_tip);
            }
        });
        phoneInputDialog.setContentView(v);
        phoneInputDialog.show();
        editText.requestFocus();
    }


    /**
     * Saves orderId, then asks the server to verify the order with the amount, order id, phone,
     * email and targetId. No loading dialog covers this request.
     */
    @Override
    public void startPayWebview(String orderId, int money, String orderUrl, int selectedPayment) {
        this.orderId = orderId;
        RequestDispatcher.getInstance().submit(new PayTmVerifyRequest(context, response -> {
            if (response.getData().TagCode.equals("0")) {
                // EnvConfig.isTestMode picks which PaytmPGService factory method supplies the
                // service.
                if (EnvConfig.isTestMode) {
                    paytmService = PaytmPGService.e();
                } else
                    paytmService = PaytmPGService.c();
                paytmParams = new HashMap<>();
                // The nine keys from CALLBACK_URL to CHECKSUMHASH are always copied as received.
                paytmParams.put("CALLBACK_URL", response.getData().data.CALLBACK_URL);
                paytmParams.put("MID", response.getData().data.MID);
                paytmParams.put("ORDER_ID", response.getData().data.ORDER_ID);
                paytmParams.put("CUST_ID", response.getData().data.CUST_ID);
                paytmParams.put("TXN_AMOUNT", response.getData().data.TXN_AMOUNT);
                paytmParams.put("CHANNEL_ID", response.getData().data.CHANNEL_ID);
                paytmParams.put("INDUSTRY_TYPE_ID", response.getData().data.INDUSTRY_TYPE_ID);
                paytmParams.put("WEBSITE", response.getData().data.WEBSITE);
                paytmParams.put("CHECKSUMHASH", response.getData().data.CHECKSUMHASH);
                // The three optional keys are added only when non-empty, so an empty value is left
                // out rather than sent blank.
                if (!TextUtils.isEmpty(response.getData().data.AUTH_MODE))
                    paytmParams.put("AUTH_MODE", response.getData().data.AUTH_MODE);
                if (!TextUtils.isEmpty(response.getData().data.PAYMENT_MODE_ONLY))
                    paytmParams.put("PAYMENT_MODE_ONLY", response.getData().data.PAYMENT_MODE_ONLY);
                if (!TextUtils.isEmpty(response.getData().data.PAYMENT_TYPE_ID))
                    paytmParams.put("PAYMENT_TYPE_ID", response.getData().data.PAYMENT_TYPE_ID);

                // initialize gets null as its second argument. Because this object is passed as
                // the callback, the outcome comes back through the methods above.
                paytmService.initialize(new PaytmOrder(paytmParams), null);
                paytmService.startPaymentTransaction(context, true, true, this);

            } else {
                // A non-zero TagCode from verification ends the flow before the SDK is started.
                AppUtil.showToastMessage(context.getString(R.string.payment_unknown_error));
                finishIfRequested();
            }
        }, money, orderId, phoneNumber, email, targetId));
    }

    @Override
    public void onMobileWalletPay() {
    }

}
