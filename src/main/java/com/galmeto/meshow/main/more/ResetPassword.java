/*
 * Screen for changing the account password. submit checks the fields, shows a loading dialog and
 * asks HttpManager to make the change. The answer arrives later as an AppMessage through
 * EventManager, which the activity registers for in onCreate and unregisters from in onDestroy.
 * onMessage handles only the password-change type: it closes the dialog, then either finishes with
 * a toast or shows the error text for the returned code.
 */
package com.galmeto.meshow.main.more;

import android.app.Activity;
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
 * Changes the password of an account that has one: the old password and the new one twice. The
 * answer comes as 10001042; on success the screen closes with RESULT_OK.
 */
public class ResetPassword extends BaseActivity implements EventManager.Listener {
    private EditText oldEdit;
    private EditText newEdit;
    private EditText againEdit;
    private LoadingDialog loadingDialog;
    private String listenerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_reset_pwd);
        initTitleBar(R.string.kk_count_bind_password);
        oldEdit = findViewById(R.id.kk_reset_pwd_old_et);
        newEdit = findViewById(R.id.kk_reset_pwd_new_et);
        againEdit = findViewById(R.id.kk_reset_pwd_again_et);
        Button submit = findViewById(R.id.kk_reset_pwd_btn);
        submit.setOnClickListener(v -> submit());
        // The returned id is what unregister needs in onDestroy.
        listenerId = EventManager.getInstance().register(this);
    }

    private void submit() {
        String oldPwd = oldEdit.getText().toString();
        String newPwd = newEdit.getText().toString();
        // Only the old and new fields are checked for emptiness; an empty confirmation is caught
        // by the match check below.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            AppUtil.showToastResId(R.string.kk_account_login_empty);
            return;
        }
        if (!newPwd.equals(againEdit.getText().toString())) {
            AppUtil.showToastResId(R.string.input_set_pwd_check);
            return;
        }
        // One dialog is made on first submit and reused for later ones.
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_title_set_password_loading));
        }
        loadingDialog.show();
        // Nothing is returned here; the outcome reaches onMessage later.
        HttpManager.getInstance().changeAccountPassword(oldPwd, newPwd);
    }

    @Override
    public void onMessage(AppMessage msg) {
        // The listener is handed each app message; any type other than the password-change answer
        // is ignored.
        if (msg.getMessageType() != 10001042) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // 0 means success. Any other code is turned into text by ErrorCodes and the screen stays
        // open for another try.
        if (msg.getReturnCode() == 0) {
            AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_set_password_ok);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            AppUtil.showToastMessage(ErrorCodes.getErrorMessage(msg.getReturnCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops answers from reaching a destroyed screen, and clearing the id
        // prevents a second unregister.
        if (listenerId != null) {
            EventManager.getInstance().unregister(listenerId);
            listenerId = null;
        }
        // Dismissing keeps a showing dialog from outliving the finished activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
