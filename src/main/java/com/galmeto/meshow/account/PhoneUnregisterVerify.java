/*
 * Shows a screen where the user enters a six-digit SMS code for the phone number from the launch
 * intent. The code is submitted together with that number through
 * HttpManager.changeAccountPassword. Code requests and submissions are ServerTasks held by
 * requestHolder. Their replies come back asynchronously through EventManager into onMessage.
 * Return code 0 on submission simply finishes the screen. The resend countdown uses the same
 * Timer-to-Handler pattern as registration, but it starts at 1 in onCreate, so get-code becomes
 * usable almost at once.
 */
package com.galmeto.meshow.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.PageDataHolder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class PhoneUnregisterVerify extends BaseActivity implements EventManager.Listener {
    private static final String TAG = PhoneUnregisterVerify.class.getSimpleName();
    /**
     * Set by EventManager.register in onCreate and cleared in onDestroy after unregistering.
     */
    private String listenerId;
    private Button nextButton;
    private EditText codeInput;
    private Button getCodeButton;
    /**
     * Remaining seconds of the resend countdown. It is decremented on the Timer thread and read
     * when building each tick message.
     */
    private int countdownSeconds;
    private Timer countdownTimer;
    private String phoneNumber;

    private LoadingDialog loadingDialog;
    /**
     * Holds every non-null ServerTask started here until onDestroy calls release().
     */
    private PageDataHolder requestHolder = new PageDataHolder();

    /**
     * Built on the first 1220009 reply and reused on later ones.
     */
    private Dialog dialog;
    private TimerTask countdownTask;

    @SuppressLint("WrongViewCast")
    private void initViews() {
        TextView titleText = findViewById(R.id.kk_title_text);
        titleText.setText(com.galmeto.bangim.R.string.not_bind_phone_title2);

        TextView unbindPhoneMsg = findViewById(R.id.unbind_phone_msg);
        // Needs phoneNumber already set, which is why onCreate reads the intent before calling
        // initViews. An empty or null number fills the placeholder with an empty string. Otherwise
        // it gets the masked form from AppUtil.maskSensitive.
        unbindPhoneMsg.setText(Html.fromHtml(getString(com.galmeto.bangim.R.string.not_bind_phone_msg, !TextUtils.isEmpty(phoneNumber) ? AppUtil.maskSensitive(phoneNumber) : "")));
        findViewById(com.galmeto.bangim.R.id.left_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                AppUtil.hideKeyboard(PhoneUnregisterVerify.this, codeInput);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                submitVerifyCode();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        codeInput = findViewById(com.galmeto.bangim.R.id.edt_input);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint(R.string.verify_code6);
        // Digits only, capped at six characters. The watcher below enables Next only when the
        // length is exactly six.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // No analytics events are reported here, unlike the registration screen.
                if (s.length() == 6) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        getCodeButton = (Button) findViewById(R.id.get_code_button);
        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                requestVerifyCode();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Focus goes to the surrounding layout rather than the code field, and onResume repeats
        // this each time the screen returns.
        View editLayout = findViewById(R.id.edit_layout);
        editLayout.requestFocus();
    }

    /**
     * No-op when no dialog is held. Nulling the field makes repeat calls harmless, and an
     * exception from dismiss is printed, not thrown.
     */
    private void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the previous task before creating a new one. Each run decrements countdownSeconds,
     * then posts what=1 at zero or what=2 with the remaining count as a String.
     */
    private TimerTask createCountdownTask() {
        if (countdownTask != null)
            countdownTask.cancel();

        countdownTask = new TimerTask() {

            @Override
            public void run() {
                countdownSeconds = countdownSeconds - 1;
                // Local copy because onDestroy nulls countdownHandler. A tick that runs after that
                // posts nothing.
                Handler handler = countdownHandler;
                if (handler == null)
                    return;
                if (countdownSeconds == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.obj = "" + countdownSeconds;
                    handler.sendMessage(message);
                }
            }
        };

        return countdownTask;
    }

    /**
     * Bound to the main thread's looper because it is created during construction. Button updates
     * from Timer ticks therefore happen on the UI thread.
     */
    Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String seconds = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    PhoneUnregisterVerify.this.getCodeButton.setText(R.string.get_verify_code_ret);
                    PhoneUnregisterVerify.this.getCodeButton.setEnabled(true);
                    // Stops the Timer once the count reaches zero, so ticks do not continue into
                    // negative numbers.
                    countdownTimer.cancel();
                    break;
                case 2:
                    // The number comes before the resend text with no parentheses. For example, 42
                    // seconds left gives "42" followed directly by that text.
                    PhoneUnregisterVerify.this.getCodeButton.setText(seconds + getString(R.string.again_verify_code));
                    PhoneUnregisterVerify.this.getCodeButton.setEnabled(false);
                    break;
            }
        }
    };

    /**
     * Submits phoneNumber and the typed code. The reply is handled as type 10001042 in onMessage,
     * which dismisses the progress dialog.
     */
    private void submitVerifyCode() {
        loadingDialog = AppUtil.showProgressDialog(this, null, getString(R.string.kk_phone_registering), false, true);

        ServerTask task = HttpManager.getInstance().changeAccountPassword(phoneNumber, codeInput.getText().toString());
        if (null != task)
            requestHolder.addRequest(task);
        AppUtil.hideKeyboard(this, codeInput);
    }

    private void requestVerifyCode() {
        loadingDialog = AppUtil.showProgressDialog(this, null, getString(R.string.kk_phone_registering), false, true);
        // Passes 18 as the second sendSms argument, where the registration screen passes 8. The
        // reply arrives as type 10001022.
        ServerTask task = HttpManager.getInstance().sendSms(phoneNumber, 18);
        if (null != task)
            requestHolder.addRequest(task);
    }

    /**
     * Cancels any existing Timer, then schedules a new task on a fresh daemon Timer with no
     * initial delay and a one-second period.
     */
    private void startCountdown(int time) {
        countdownSeconds = time;
        if (countdownTimer != null)
            countdownTimer.cancel();
        countdownTimer = new Timer(true);
        countdownTimer.schedule(createCountdownTask(), 0, 1000);
    }

    @Override
    @SuppressLint("InflateParams")
    public void onMessage(AppMessage msg) {
        Logger.logDebug(TAG, "onmsg type=" + msg.getMessageType() + ",rc=" + msg.getReturnCode());

        // Message types other than these two fall through without any action.
        switch (msg.getMessageType()) {
            // result of checking the entered code
            case 10001042: {
                dismissLoading();
                if (msg.getReturnCode() == 0L) {
                    // Success only closes this screen. No result is set for the caller.
                    finish();
                } else {
                    AppUtil.showToastText(this, ErrorCodes.getErrorMessage(msg.getReturnCode()));
                }
            }
            break;
            // result of requesting a new SMS code
            case 10001022: {
                dismissLoading();
                if (msg.getReturnCode() == 0L) {
                    // After a successful resend the button is disabled for a full 60-second
                    // countdown.
                    startCountdown(60);
                } else {
                    if (1220009L == msg.getReturnCode()) {
                        // Created once and kept. Later 1220009 replies re-show it only if it is
                        // hidden. OK dismisses it, and the cancel button is hidden.
                        if (dialog == null) {
                            dialog = new Dialog(this, com.galmeto.bangim.R.style.Theme_KKDialog);
                            dialog.setCanceledOnTouchOutside(false);
                            LayoutInflater inflater = LayoutInflater.from(this);
                            View v = inflater.inflate(R.layout.kk_layout_dialog, null);
                            final Button dialogButtonOK = v.findViewById(R.id.dialog_button_ok);
                            final Button dialogButtonCancel = v.findViewById(R.id.dialog_button_cancel);
                            dialogButtonOK.setText(com.galmeto.bangim.R.string.kk_know);
                            dialogButtonCancel.setVisibility(View.GONE);
                            final TextView message = v.findViewById(com.facebook.R.id.message);
                            TextView content = v.findViewById(com.facebook.R.id.text);
                            message.setText(R.string.kk_register_failed_title);
                            content.setText(com.galmeto.bangim.R.string.not_bind_phone_failed_limit_count);
                            dialog.setContentView(v);
                            dialog.show();

                            dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v, this);
                                    dialog.dismiss();
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            });
                        } else {
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                    } else if (1220014L == msg.getReturnCode()) {
                        AppUtil.showToastByResId(this, com.galmeto.bangim.R.string.kk_phone_verify_minute_error);
                    } else {
                        AppUtil.showToastByResId(this, com.galmeto.bangim.R.string.not_bind_phone_failed);
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PhoneUnregisterVerify.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_unregister_phone_number_verify);
        listenerId = EventManager.getInstance().register(this);
        // Read before initViews because initViews puts the masked number into the message text.
        phoneNumber = getIntent().getStringExtra("com.galmeto.meshow.account.PhoneUnregisterVerify.phonenumber");
        initViews();
        // Starting at 1, the immediate first tick drops the count to 0 and posts what=1. That
        // re-enables get-code and cancels the Timer right away, so the user can request a code at
        // once.
        startCountdown(1);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so no replies reach a destroyed screen, cancels the Timer, and nulls the
        // handler so any late tick posts nothing.
        super.onDestroy();
        if (null != listenerId) {
            EventManager.getInstance().unregister(listenerId);
            listenerId = null;
        }
        if (null != countdownTimer)
            countdownTimer.cancel();
        if (null != countdownTask)
            countdownTask = null;
        if (null != countdownHandler)
            countdownHandler = null;
        // Only a dialog that is showing is dismissed and released.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        requestHolder.release();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PhoneUnregisterVerify.class.getName());
        super.onResume();
        // Moves focus back to the layout on every resume, not only after onCreate.
        View editLayout = findViewById(R.id.edit_layout);
        editLayout.requestFocus();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the other remaining lifecycle overrides only add instrumentation hooks around
        // the super calls.
        NBSActionInstrumentation.onKeyDownAction(keyCode, PhoneUnregisterVerify.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PhoneUnregisterVerify.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PhoneUnregisterVerify.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PhoneUnregisterVerify.class.getName());
        super.onStop();
    }
}
