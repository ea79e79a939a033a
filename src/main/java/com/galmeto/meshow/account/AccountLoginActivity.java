/*
 * Reads the id and password, sends a password login through HttpManager and waits for the answer
 * on the app's event bus instead of a callback. The screen hears answers only between its
 * registration in onCreate and its unregistration in onDestroy. A loading dialog is shown when a
 * login is sent and is dismissed by the answer or when the screen is destroyed.
 */
package com.galmeto.meshow.account;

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
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.http.HttpManager;

/**
 * Login with the account id and password (the "kk" button of UserLogin). The answer comes as
 * 40000021: UserLogin, still below this screen, opens the main screen on success, so this screen
 * only closes; a failure shows its error here.
 */
public class AccountLoginActivity extends BaseActivity implements EventManager.Listener {
    private static final String TAG = "AccountLoginActivity";

    private EditText idEdit;
    private EditText passwordEdit;
    private LoadingDialog loadingDialog;
    private String listenerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_account_login);
        initTitleBar(R.string.kk_account_login_title);
        idEdit = findViewById(R.id.kk_account_login_id);
        passwordEdit = findViewById(R.id.kk_account_login_pwd);
        Button loginButton = findViewById(R.id.kk_account_login_btn);
        loginButton.setOnClickListener(v -> login());
        listenerId = EventManager.getInstance().register(this);
    }

    private void login() {
        // The id is trimmed but the password is not, so spaces in the password are sent as typed.
        String id = idEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(password)) {
            AppUtil.showToastResId(R.string.kk_account_login_empty);
            return;
        }
        // The dialog is made on the first attempt and reused for every later one.
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(this, getString(com.galmeto.bangim.R.string.kk_logining));
        }
        loadingDialog.show();
        HttpManager.getInstance().loginWithPassword(id, password, 0, true);
    }

    @Override
    public void onMessage(AppMessage msg) {
        // Every other message type on the shared bus is ignored.
        if (msg.getMessageType() != 40000021) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        Logger.logDebug(TAG, "login rc=" + msg.getReturnCode());
        if (msg.getReturnCode() == 0) {
            // On success this screen only closes; a failure code is turned into text by
            // ErrorCodes.
            finish();
        } else {
            AppUtil.showToastMessage(ErrorCodes.getErrorMessage(msg.getReturnCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The id returned by register is what unregisters this screen; setting it to null makes a
        // repeated call skip this step.
        if (listenerId != null) {
            EventManager.getInstance().unregister(listenerId);
            listenerId = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
