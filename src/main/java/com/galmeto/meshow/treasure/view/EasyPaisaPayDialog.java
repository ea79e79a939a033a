/*
 * Collects a mobile-wallet number and an optional email in a custom MaterialDialog, prefilled from
 * LocalSettings, and keeps the Next button disabled while the number is empty. Confirming
 * dismisses the dialog, saves both values and calls the OnConfirmListener. The owner then calls
 * requestWalletOrder, which orders through the inherited requestOrder. startPayWebview opens
 * PayWebviewActivity with a payment URL built from the same text fields, so onMobileWalletPay must
 * have inflated them first, or numberEdit is still null there.
 */
package com.galmeto.meshow.treasure.view;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.galmeto.fillmoney.PayWebviewActivity;
import com.galmeto.fillmoney.pay.BasePayFlow;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.meshow.LocalSettings;

public class EasyPaisaPayDialog extends BasePayFlow{

    private MaterialDialog walletDialog;
    private Button nextButton;
    private Button accountButton;
    private TextInputEditText numberEdit;
    private TextInputEditText emailEdit;
    /**
     * Set by setRewardId and read back only through getRewardId.
     */
    private int rewardId2;
    /**
     * Holds a single listener, and setOnConfirmListener replaces any earlier one; while it is
     * null, confirming only dismisses the dialog and saves the values.
     */
    private OnConfirmListener listener;

    /**
     * The base flow receives the current user id and token from CommonSetting; quantity is kept
     * for requestWalletOrder.
     */
    public EasyPaisaPayDialog(Context context, PaymentHelper paymentHelper, long userId, int quantity) {
        super(context, paymentHelper, userId, quantity, CommonSetting.getInstance().getUserId(),CommonSetting.getInstance().getToken());
    }

    @Override
    public void onMobileWalletPay() {
        // Views exist only with the dialog. The dismiss listener below clears walletDialog, so every
        // show after a dismissal inflates fresh views.
        if (walletDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.customView(R.layout.kk_treasure_detail_easy_paisa_dialog, false);
            walletDialog = builder.build();
            nextButton = (Button) walletDialog.getCustomView().findViewById(R.id.kk_easy_paisa_next_btn);
            accountButton = (Button) walletDialog.getCustomView().findViewById(R.id.kk_easy_paisa_account_btn);
            numberEdit = walletDialog.getCustomView().findViewById(R.id.kk_easy_paisa_num_edit);
            emailEdit = walletDialog.getCustomView().findViewById(R.id.kk_easy_paisa_email_edit);
        }
        // Refills both fields from saved settings on every show and moves the cursor to the end of
        // each text.
        numberEdit.setText(LocalSettings.getInstance().getEasyPaisaPhoneNum());
        emailEdit.setText(LocalSettings.getInstance().getEasyPaisaPhoneEmail());
        numberEdit.setSelection(numberEdit.getText().length());
        emailEdit.setSelection(emailEdit.getText().length());
        walletDialog.show();
        // Sets the starting enabled state directly because the watcher below reacts only to later
        // edits; an empty saved number leaves Next disabled.
        if (TextUtils.isEmpty(numberEdit.getText().toString())) {
            nextButton.setEnabled(false);
        } else nextButton.setEnabled(true);
        walletDialog.setOnDismissListener(dialog -> walletDialog = null);
        // Keeps Next in step with the number field as the user types; only onTextChanged does any
        // work.
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    nextButton.setEnabled(false);
                } else nextButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Dismisses first, which clears walletDialog through the dismiss listener; the view fields
        // still point at the closing dialog's views, so the values read next are what the user
        // typed.
        nextButton.setOnClickListener(v -> {
            walletDialog.dismiss();
            String orderNo = CommonSetting.getInstance().getUserId() + "-" + getRewardId();
            LocalSettings.getInstance().setEasyPaisaMobileAccount(numberEdit.getText().toString());
            // An empty email is stored as an empty string, while the number is stored as typed;
            // the enabled check keeps the number non-empty whenever this click can happen.
            LocalSettings.getInstance().setEasyPaisaAccountEmail(TextUtils.isEmpty(emailEdit.getText().toString())?"" : emailEdit.getText().toString());
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    @Override
    public void onMobileNumberPay(String number) {
    }

    @Override
    public void startPayWebview(String orderId, int price, String orderNo, int payMode) {
        // The number and email come from the last shown dialog's fields; orderId and price come
        // from the caller.
        Intent intent = new Intent(context, PayWebviewActivity.class);
        intent.putExtra("PayWebviewActivity.url", ApiUrlBuilder.buildEasypaisaUrl(CommonSetting.getInstance().getUserId(),orderId, price, "MA", numberEdit.getText().toString(), false, emailEdit.getText().toString()));
        intent.putExtra("PayWebviewActivity.title", getStringRes(getPayNameRes(payConfig.payType)));
        intent.putExtra("orderId", orderId);
        intent.putExtra("money", price);
        // The userId given to the constructor goes out as enterFrom.
        intent.putExtra("enterFrom", userId);
        intent.putExtra("payMode", payMode);

        getActivity().startActivity(intent);
    }

    @Override
    public void onPaymentSelected(int type) {
        super.onPaymentSelected(type);
    }

    /**
     * Orders the quantity given to the constructor, which TreasureDetailActivity passes as the
     * reward id.
     */
    public void requestWalletOrder() {
        requestOrder(quantity);
    }

    public int getRewardId() {
        return rewardId2;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setRewardId(int rewardId) {
        this.rewardId2 = rewardId;
    }

    public void setRewardPrice(long rewardPrice) {
    }

}
