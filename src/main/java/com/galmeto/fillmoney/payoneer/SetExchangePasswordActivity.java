/*
 * Screen for setting an exchange password in two fields. Save is enabled while either field has
 * non-blank text, and the full checks run on tap: the fields must match and be at least six
 * characters after trimming. The trimmed password is then sent to changePassword, and the screen
 * closes on success. Errors appear in a shaking tip view, and an input hint toast is shown at most
 * once per activity instance.
 */
package com.galmeto.fillmoney.payoneer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkfillmoney.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * 设置兑换密码
 */
@NBSInstrumented
public class SetExchangePasswordActivity extends BaseActivity {

    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextView errorTipView;
    private Button saveButton;

    private Animation shakeAnimation;

    /**
     * Instance field, not saved; a recreated activity starts with false again and can show the
     * hint once more.
     */
    private boolean hintShown = false;
    private void initViews() {
        initTitleBar(AppUtil.getResStringApp(R.string.kk_set_exchange_password_title));
        newPasswordInput = (EditText) findViewById(R.id.kk_exhange_pwd_edit);
        confirmPasswordInput = (EditText) findViewById(R.id.kk_exhange_pwd_confirm_edit);

        // Both text watchers use saveButton, which is only assigned further down, so they depend
        // on no text change arriving before initViews finishes.
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged sees the text before the edit, so a length of 0 means the
                // first character is being typed into an empty field.
                if (s != null && s.length() == 0) {
                    showInputTip();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save stays enabled while either field has non-blank trimmed text and is disabled
                // only when both are blank. For example, new "abc" with an empty confirm field
                // still enables it; length and match are checked only on tap.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    if(confirmPasswordInput.getText() == null || TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim())) {
                        saveButton.setEnabled(false);
                    } else {
                        saveButton.setEnabled(true);
                    }
                } else {
                    saveButton.setEnabled(true);
                }
            }
        });

        newPasswordInput.setOnClickListener(v -> showInputTip());

        confirmPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s != null && s.length() == 0) {
                    showInputTip();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Same rule as the first field's watcher, with the roles of the two fields swapped.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    if(newPasswordInput.getText() == null || TextUtils.isEmpty(newPasswordInput.getText().toString().trim())) {
                        saveButton.setEnabled(false);
                    } else {
                        saveButton.setEnabled(true);
                    }
                } else {
                    saveButton.setEnabled(true);
                }
            }
        });

        confirmPasswordInput.setOnClickListener(v -> showInputTip());

        errorTipView = findViewById(R.id.password_incorrect_tip_tv);
        saveButton = (Button) findViewById(R.id.save_password_btn);

        // Checks run in order: match, then length. For example, "abc12 " and "abc12" match after
        // trimming but have 5 characters, so the length error shows. Passing both checks clears
        // the tip and sends the trimmed new password.
        saveButton.setOnClickListener(v -> {
            if(newPasswordInput.getText() == null || confirmPasswordInput.getText() == null) {
                return;
            }
            if(!newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
                showError(AppUtil.getResStringApp(R.string.kk_exchange_pwd_confirm_err));
                return;
            }
            if(newPasswordInput.getText().toString().trim().length() < 6 || confirmPasswordInput.getText().toString().trim().length() < 6) {
                showError(AppUtil.getResStringApp(R.string.kk_exchange_pwd_length_err));
                return;
            }
            errorTipView.setText("");
            savePassword(newPasswordInput.getText().toString().trim());
        });
    }

    private void showInputTip() {
        if(!hintShown){
            hintShown = true;
            AppUtil.showToastResId(R.string.kk_set_exchange_password_input_tip);
        }
    }

    /**
     * onError shows the server message as a toast. onSuccess toasts and finishes only when
     * response.isSuccess() is true; any other response leaves the screen open with no message.
     */
    private void savePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return;
        }
        KkApiClient.getInstance().changePassword(password, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String message) {
                AppUtil.showToastMessage(message);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (response.isSuccess()) {
                    AppUtil.showToastResId(R.string.kk_Successful);
                    finish();
                }
            }
        });
    }


    /**
     * Unlike the dialog's version, an empty message is still set, which replaces the tip with
     * empty text while the shake runs. The animation is built once and reused.
     */
    private void showError(String message) {
        if(shakeAnimation == null) {
            shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
            shakeAnimation.setDuration(100);
            shakeAnimation.setInterpolator(new CycleInterpolator(4));

        }
        errorTipView.clearAnimation();
        errorTipView.setText(message);
        errorTipView.startAnimation(shakeAnimation);
    }

    /**
     * The layout must be set before initViews looks up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SetExchangePasswordActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_set_exchange_password_activity);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * This hook and the lifecycle overrides below only add tracing calls around the super call.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, SetExchangePasswordActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SetExchangePasswordActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SetExchangePasswordActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SetExchangePasswordActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SetExchangePasswordActivity.class.getName());
        super.onStop();
    }
}
