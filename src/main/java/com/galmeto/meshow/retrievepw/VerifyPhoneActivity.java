/*
 * Takes the code typed for the number in "phoneNum" and calls either bindPhone or verifyCode on
 * HttpManager, depending on "phoneSmsType". The answer comes back as an EventManager event of one
 * of the two matching types. A non-zero return code shows its error and keeps the screen. On
 * success the screen either toasts the binding or opens SetPassword, and it finishes in both
 * cases.
 */
package com.galmeto.meshow.retrievepw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.main.more.SetPassword;
import com.galmeto.meshow.room.http.HttpManager;

/**
 * Takes the SMS code sent to "phoneNum". With "phoneSmsType" 40000025 the code binds the number
 * to the account (bindPhone); otherwise it verifies the number (verifyCode, 40000010) and a
 * correct code goes on to SetPassword.
 */
public class VerifyPhoneActivity extends BaseActivity implements EventManager.Listener {
    /**
     * Each value serves both as the sms type that chooses the request and as the event type of its
     * reply.
     */
    private static final int BIND_PHONE = 40000025;
    private static final int VERIFY_CODE = 40000010;

    private String phoneNum;
    private int smsType;
    private EditText codeEdit;
    private LoadingDialog loadingDialog;
    private String listenerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_verify_phone);
        initTitleBar(R.string.kk_Confirm_Phone_Number);
        phoneNum = getIntent().getStringExtra("phoneNum");
        // Any type other than BIND_PHONE, including the default 0, leads to verifyCode.
        smsType = getIntent().getIntExtra("phoneSmsType", 0);
        ((TextView) findViewById(R.id.kk_verify_phone_num)).setText(phoneNum);
        codeEdit = findViewById(R.id.kk_verify_phone_code_et);
        Button submit = findViewById(R.id.kk_verify_phone_btn);
        submit.setOnClickListener(v -> submit());
        listenerId = EventManager.getInstance().register(this);
    }

    private void submit() {
        String code = codeEdit.getText().toString().trim();
        // An empty code or a missing number makes the tap do nothing, without a message.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phoneNum)) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(this, getString(com.galmeto.bangim.R.string.kk_loading));
        }
        loadingDialog.show();
        if (smsType == BIND_PHONE) {
            HttpManager.getInstance().bindPhone(phoneNum, code);
        } else {
            HttpManager.getInstance().verifyCode(phoneNum, code);
        }
    }

    @Override
    public void onMessage(AppMessage msg) {
        int type = msg.getMessageType();
        // Either reply type is accepted, whichever request this screen sent.
        if (type != BIND_PHONE && type != VERIFY_CODE) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // On failure the dialog is already closed and the screen stays, so the user can correct
        // the code and submit again.
        if (msg.getReturnCode() != 0) {
            AppUtil.showToastMessage(ErrorCodes.getErrorMessage(msg.getReturnCode()));
            return;
        }
        if (type == BIND_PHONE) {
            AppUtil.showToastResId(R.string.kk_phone_bind_successfully);
        } else {
            // Started before finish, so the flow moves on to SetPassword rather than back to the
            // caller.
            startActivity(new Intent(this, SetPassword.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed activity.
        if (listenerId != null) {
            EventManager.getInstance().unregister(listenerId);
            listenerId = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
