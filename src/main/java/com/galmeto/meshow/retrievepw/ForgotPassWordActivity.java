/*
 * Reads a phone number and asks HttpManager to send it an SMS of the type passed in
 * "phoneSmsType". It waits for the reply as an EventManager event of type 10001022; the listener
 * is registered in onCreate and unregistered in onDestroy. A zero return code forwards this
 * activity's extras, plus the phone number from the reply, to VerifyPhoneActivity and finishes.
 * Any other code shows the matching error message.
 */
package com.galmeto.meshow.retrievepw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.http.HttpManager;

/**
 * Asks for a phone number and sends it an SMS code (10001022) of the kind "phoneSmsType" gives;
 * once the code is sent, VerifyPhoneActivity takes the code with the same extras.
 */
public class ForgotPassWordActivity extends BaseActivity implements EventManager.Listener {
    private EditText phoneEdit;
    private LoadingDialog loadingDialog;
    private String listenerId;
    private int smsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_forgot_pwd);
        initTitleBar(R.string.kk_forgot_pwd_title);
        // Defaults to 0 when the caller passed no type; it goes to sendSms and is forwarded
        // unchanged to the next screen.
        smsType = getIntent().getIntExtra("phoneSmsType", 0);
        phoneEdit = findViewById(R.id.kk_forgot_pwd_phone_et);
        Button send = findViewById(R.id.kk_forgot_pwd_btn);
        send.setOnClickListener(v -> sendCode());
        listenerId = EventManager.getInstance().register(this);
    }

    private void sendCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            AppUtil.showToastResId(R.string.not_bind_phone);
            return;
        }
        // One loading dialog is made lazily and reused on later taps.
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(this, getString(com.galmeto.bangim.R.string.kk_loading));
        }
        loadingDialog.show();
        // The reply arrives later through onMessage, not as a return value.
        HttpManager.getInstance().sendSms(phone, smsType);
    }

    @Override
    public void onMessage(AppMessage msg) {
        // Every app event reaches this listener, so all other types are ignored.
        if (msg.getMessageType() != 10001022) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (msg.getReturnCode() == 0) {
            AppUtil.showToastResId(R.string.get_verify_code);
            Intent intent = new Intent(this, VerifyPhoneActivity.class);
            // Copies the extras this screen was started with, including "phoneSmsType", before the
            // number is added, so "phoneNum" from the reply overrides any incoming value.
            intent.putExtras(getIntent());
            intent.putExtra("phoneNum", msg.getStrHParam());
            startActivity(intent);
            finish();
        } else {
            AppUtil.showToastMessage(ErrorCodes.getErrorMessage(msg.getReturnCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listenerId != null) {
            EventManager.getInstance().unregister(listenerId);
            listenerId = null;
        }
        // Dismissing a showing dialog here keeps it from outliving its activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
