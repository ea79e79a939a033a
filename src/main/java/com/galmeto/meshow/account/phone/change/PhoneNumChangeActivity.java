/*
 * Verifies the account's currently stored phone number before a new one can be bound. It sends a
 * verification code to the number held in CommonSetting, using the user's country code, then
 * checks the entered code against that same number. On success it opens PhoneNumBindActivity and
 * finishes itself. There is no number input here, so the only edited field is the code, and the
 * send button is toggled only by the countdown. codeSent and counting play the same roles as on
 * the bind screen: the first makes back ask for confirmation, the second lasts from the first tick
 * until the 60-second countdown ends.
 */
package com.galmeto.meshow.account.phone.change;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.SendVerifyCodeReq;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.http.request.VerifyPhoneCodeReq;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * 修改已绑定手机号
 * 更换手机号
 *
 */
@NBSInstrumented
public class PhoneNumChangeActivity extends BaseActivity implements OnClickListener {

    private LoadingDialog loadingDialog;
    private TextView numView;
    private EditText codeEdit;
    private TextView sendCodeView;
    private ImageView codeClearView;
    private Button nextButton;
    private TextView bottomView;
    private View codeLine;
    /**
     * Created in initView and started only after a successful send; onDestroy cancels it and sets
     * it to null.
     */
    private PhoneNumChangeResendTimer countDownTimer;
    /**
     * Set only after a successful send; from then on back asks for confirmation before closing.
     */
    private boolean codeSent;
    private boolean counting;

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_loading));
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void initView() {
        trackPage("99");
        countDownTimer = new PhoneNumChangeResendTimer(60 * 1000, 1000);
        numView = (TextView) findViewById(R.id.kk_phone_num_change_num);
        sendCodeView = (TextView) findViewById(R.id.kk_phone_num_change_send_msg);
        codeEdit = (EditText) findViewById(R.id.kk_phone_num_change_code_edit);
        nextButton = (Button) findViewById(R.id.kk_phone_num_change_btn);
        codeClearView = (ImageView) findViewById(R.id.kk_phone_num_change_code_del);
        bottomView = (TextView) findViewById(R.id.kk_phone_num_change_bottom);
        codeLine = findViewById(R.id.kk_phone_change_code_line);
        findViewById(R.id.kk_phone_num_change_back).setOnClickListener(this);
        findViewById(R.id.kk_phone_num_change_rootview).setOnClickListener(this);
        codeClearView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        // Shows the stored number passed through AppUtil.maskExceptLast4 rather than the raw
        // value.
        numView.setText(AppUtil.maskExceptLast4(CommonSetting.getInstance().getPhoneNum()));
        codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                codeLine.setBackgroundColor(ResourceUtil.getColor(hasFocus ? R.color.kk_color_theme : R.color.kk_eeeeee));
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    codeClearView.setVisibility(View.GONE);
                } else {
                    codeClearView.setVisibility(View.VISIBLE);
                }
                // Next needs exactly 6 untrimmed characters with some non-space content. "123456"
                // enables it; "12345" and six spaces do not.
                if (TextUtils.isEmpty(s.toString().trim()) || s.toString().length() != 6) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
                // Reports on every edit that leaves the trimmed code at exactly 6 characters.
                if (s.toString().trim().length() == 6) {
                    trackPage("v_code_edit");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 发验证码
     */
    private void requestCode() {
        // Uses the stored country code and number, not any user input. The callback dismisses the
        // loading dialog shown by onClick, and only success marks codeSent and starts the
        // countdown.
        RequestDispatcher.getInstance().submit(new SendVerifyCodeReq(this, result -> {
            dismissLoading();
            if (result.isSuccess()) {
                codeSent = true;
                AppUtil.showToastResId(R.string.kk_Verification_code_sent);
                countDownTimer.start();
            }
        }, CommonSetting.getInstance().getUserInfo().getCountryCode(), CommonSetting.getInstance().getPhoneNum(), 30, CommonSetting.getInstance().getToken()));
    }

    /**
     * 验证
     */
    private void verifyAndNext() {
        // Sends the untrimmed code together with the stored number. Success replaces this screen
        // with PhoneNumBindActivity; failure only dismisses the loading dialog.
        RequestDispatcher.getInstance().submit(new VerifyPhoneCodeReq(this, result -> {
            dismissLoading();
            if (result.isSuccess()) {
                startActivity(new Intent(PhoneNumChangeActivity.this, PhoneNumBindActivity.class));
                finish();
            }
        }, codeEdit.getText().toString(), CommonSetting.getInstance().getPhoneNum()));
    }

    /**
     * 跟踪界面
     */
    private void trackPage(String status) {
        // Always reports under "unbind_phone_page1", with the status passed through.
        EventReporter.report("unbind_phone_page1", status);
    }

    @Override
    public void onBackPressed() {
        trackPage("98");
        // After a successful send, back shows a two-button dialog, and only its confirm button
        // finishes the activity.
        if (codeSent) {
            AppUtil.showDialogWithTwoButtons(PhoneNumChangeActivity.this, null, getString(R.string.kk_phone_close_tip),
                    getString(R.string.kk_Sure), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, getString(R.string.kk_Cancel_), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.kk_phone_num_change_back:
                onBackPressed();
                break;
            case R.id.kk_phone_num_change_bottom:
                trackPage("contact_cs");
                // Reports the tap, then hands off to an AppUtil helper; nothing on this screen
                // changes.
                AppUtil.openFacebook(this);
                break;
            case R.id.kk_phone_num_change_code_del:
                // setText(null) fires the code watcher, which hides this icon and disables next.
                codeEdit.setText(null);
                break;
            case R.id.kk_phone_num_change_send_msg:
                trackPage("v_code_click");
                showLoading();
                // No input check here; during the countdown the send button is already disabled by
                // onTick.
                requestCode();
                break;
            case R.id.kk_phone_num_change_btn:
                trackPage("next_click");
                showLoading();
                // Reachable only while the watcher's rule holds, so the code sent is 6 characters
                // long.
                verifyAndNext();
                break;
            case R.id.kk_phone_num_change_rootview:
                AppUtil.hideKeyboard(PhoneNumChangeActivity.this, codeEdit);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PhoneNumChangeActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_phone_num_change);
        // No country lookup on this screen; initView fills the number from stored values.
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public int getStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * 重发验证码的60秒倒计时
     */
    private class PhoneNumChangeResendTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public PhoneNumChangeResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            counting = false;
            sendCodeView.setText(getString(R.string.kk_send));
            // Clears counting and always re-enables send, since there is no number input to check.
            sendCodeView.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            counting = true;
            // Shows one less than the rounded seconds left: 59990 ms gives 59, and 1000 ms gives
            // 0.
            int seconds = (int) (Math.round(millisUntilFinished / 1000d) - 1);
            sendCodeView.setText(getString(R.string.kk_Resend_x, String.valueOf(seconds)));
            sendCodeView.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each of these lifecycle and key overrides reports to the networkbench instrumentation
        // and otherwise defers to the superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, PhoneNumChangeActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PhoneNumChangeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PhoneNumChangeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PhoneNumChangeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PhoneNumChangeActivity.class.getName());
        super.onStop();
    }
}
