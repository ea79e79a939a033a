/*
 * Runs a payment flow that first asks for a phone number and optional email in a dialog, then
 * opens PayWebviewActivity on a URL built from those values. onMobileNumberPay shows the dialog.
 * Its Next button stores the inputs in fields and LocalSettings and calls requestOrder, and
 * startPayWebview reads the same fields when it builds the URL. The web view is started for result
 * with taskId, and onActivityResult submits a type 207 task when that result comes back under
 * request code 50002. SimpleWebviewPayment changes only the URL builder.
 */
package com.galmeto.fillmoney.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.fillmoney.PayWebviewActivity;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.httpnew.reqtask.MessageTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.LocalSettings;

public class InputWebviewPayment extends BasePayFlow {

    /**
     * Set only by the dialog's Next button, so it is still null if startPayWebview runs before the
     * dialog has been confirmed.
     */
    protected String phoneNumber;
    /**
     * Starts empty and is overwritten with whatever the email box holds, which may be an empty
     * string because email is optional.
     */
    protected String email = "";

    public InputWebviewPayment(Context context, PaymentHelper paymentHelper, long userId, int quantity, long rewardId, String userName) {
        super(context, paymentHelper, userId, quantity, rewardId, userName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks must hold, so this branch runs only when this flow's taskId is itself 50002.
        // With any other taskId, results are left to the base class.
        if (requestCode == taskId) {
            if (requestCode == 50002) {
                // Post a type 207 task tagged with this flow's request code
                MessageTask addCoin = new MessageTask() {
                    @Override
                    public CallMessage createMessage() {
                        CallMessage message = new CallMessage();
                        message.setTaskId(taskId);
                        return message;
                    }

                    @Override
                    public int getTaskType() {
                        return 207;
                    }
                };
                CallbackManager.getInstance().submitRequest(addCoin);
                // Runs right after the task is queued, not after it completes.
                finishIfRequested();
            }
        }
    }

    @Override
    public void onMobileWalletPay() {

    }

    @Override
    public void onMobileNumberPay(String actionName) {
        // No order is requested here; showPhoneEmailDialog calls requestOrder only once a phone
        // number has been entered.
        showPhoneEmailDialog(actionName);
    }

    /**
     * orderUrl is not used: the URL comes from ApiUrlBuilder, built from targetId, orderId and the
     * phone and email captured by the dialog. Starting the activity for result with taskId routes
     * its outcome back to onActivityResult.
     */
    @Override
    public void startPayWebview(String orderId, int money, String orderUrl, int selectedPayment) {
        Intent intent = new Intent(context, PayWebviewActivity.class);
        String payContent = ApiUrlBuilder.buildBkashUrl(targetId, orderId, phoneNumber, email, money, selectedPayment);
        intent.putExtra("PayWebviewActivity.url", payContent);
        intent.putExtra("PayWebviewActivity.title", getStringRes(BasePayFlow.getPayNameRes(payConfig.payType)));
        intent.putExtra("orderId", orderId);
        intent.putExtra("money", money);
        // The enterFrom extra carries userId.
        intent.putExtra("enterFrom", userId);
        intent.putExtra("payMode", selectedPayment);
        getActivity().startActivityForResult(intent, taskId);
    }

    private void showPhoneEmailDialog(String actionName) {
        // Returns early while a dialog is already showing, so repeated taps neither stack dialogs
        // nor send duplicate orders.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context, R.style.Theme_KKDialog);
        // When finishOnExit is set, neither back nor an outside touch can dismiss the dialog,
        // which leaves Next as the only way forward.
        dialog.setCanceledOnTouchOutside(!finishOnExit);
        dialog.setCancelable(!finishOnExit);
        View v = LayoutInflater.from(context).inflate(R.layout.kk_charge_easypaisa_input_otc, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(actionName);

        EditInputLayout editInputLayout = (EditInputLayout) v.findViewById(R.id.edit_input_account);
        // Caps the phone field at 20 characters.
        editInputLayout.setMaxLength(20);
        final EditText editText = (EditText) editInputLayout.findViewById(R.id.edt_input);
        editText.setBackgroundResource(R.drawable.kk_charge_eaeypaisa_input_shape);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSelectAllOnFocus(true);
        editText.setSingleLine(true);
        editText.setLines(1);
        editText.setHint(R.string.kk_your_phone_number);
        // Both fields are prefilled with values saved by an earlier successful Next.
        editText.setText(LocalSettings.getInstance().getBKashPhoneNum());

        EditInputLayout editInputLayout_email = (EditInputLayout) v.findViewById(R.id.edit_input_email);
        final EditText editText_email = (EditText) editInputLayout_email.findViewById(R.id.edt_input);
        editText_email.setBackgroundResource(R.drawable.kk_charge_eaeypaisa_input_shape);
        editText_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText_email.setSelectAllOnFocus(true);
        editText_email.setSingleLine(true);
        editText_email.setLines(1);
        editText_email.setHint(R.string.kk_your_email);
        editText_email.setText(LocalSettings.getInstance().getBKashEmail());

        // Toggles the soft keyboard so typing can start at once.
        AppUtil.toggleInputMethod(context);

        Button positiveBtn = (Button) v.findViewById(R.id.positive_button);
        positiveBtn.setText(R.string.kk_next);
        positiveBtn.setOnClickListener(view -> {
            String realnumber = editText.getText().toString();
            // Only the phone number is required; the email may be empty and is not validated.
            if (!TextUtils.isEmpty(realnumber)) {
                phoneNumber = realnumber;
                String realmail = editText_email.getText().toString();
                email = realmail;
                LocalSettings.getInstance().setBKashPhoneNum(realnumber);
                LocalSettings.getInstance().setBKashEmail(TextUtils.isEmpty(realmail) ? "" : realmail);
                // phoneNumber and email are set above before the order is requested, because
                // startPayWebview reads both fields.
                requestOrder(quantity);
                dialog.dismiss();
            } else {
                // On an empty phone the dialog stays open.
                AppUtil.showToastByResId(context, R.string.kk_input_mobile_number_empty_tip);
            }
        });
        dialog.setContentView(v);
        dialog.show();
        editText.requestFocus();
    }

}
