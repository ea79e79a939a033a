/*
 * Shows a screen where the user types a six-digit SMS code for the phone number passed in the
 * launch intent, and can ask for a new code. onCreate registers with EventManager, builds the
 * views, reads the intent extras and starts a 60-second resend countdown. The get-code and Next
 * buttons each start a ServerTask through HttpManager and show a progress dialog. Replies arrive
 * later in onMessage, keyed by message type. A verified code forwards the flow flags and reply
 * data to SetPassword, and a successful resend restarts the countdown. The countdown runs on a
 * Timer thread and posts each tick to countdownHandler, which updates the get-code button on the
 * main thread.
 */
package com.galmeto.meshow.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.main.LoadingNew;
import com.galmeto.meshow.main.more.SetPassword;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.PageDataHolder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@Deprecated
@NBSInstrumented
public class PhoneRegisterVerify extends BaseActivity implements EventManager.Listener {
    private static final String TAG = PhoneRegisterVerify.class.getSimpleName();
    /**
     * Set by EventManager.register in onCreate. onDestroy unregisters with it and then nulls it,
     * so unregistering happens at most once.
     */
    private String listenerId;
    private Button nextButton;
    private EditText codeInput;
    private ImageButton deleteButton;
    private Button getCodeButton;
    private EditInputLayout inputLayout;
    /**
     * Seconds left before get-code is re-enabled. startCountdown sets it, and the timer task
     * decrements it once per tick on the Timer thread.
     */
    private int countdownSeconds;
    private Timer countdownTimer;
    private String phoneNumber;

    private LoadingDialog loadingDialog;
    /**
     * Every non-null ServerTask started here is added, so onDestroy can pass them all to release()
     * when the screen goes away.
     */
    private PageDataHolder requestHolder = new PageDataHolder();

    /**
     * Both flags come from the intent in onCreate. They pick which event ids are reported and are
     * forwarded unchanged to SetPassword.
     */
    private boolean isFromForget;
    private boolean isFromRegist;

    /**
     * Built on the first 1220009 reply to a resend and reused on later ones.
     */
    private Dialog dialog;
    private TimerTask countdownTask;

    /**
     * Shows a progress dialog and asks the server to send a new code to phoneNumber. onMessage
     * dismisses the dialog when the type 10001022 reply arrives. A null task is simply not
     * tracked.
     */
    private void requestVerifyCode() {
        loadingDialog = AppUtil.showProgressDialog(this, null, getString(R.string.kk_phone_registering), false, true);
        ServerTask task = HttpManager.getInstance().sendSms(phoneNumber, 8);
        if (null != task)
            requestHolder.addRequest(task);
        // The two flags are tested independently, so if both are true both events are reported.
        if (isFromRegist) {
            EventReporter.reportEvent(null, "25", "2506");
        }
        if (isFromForget) {
            EventReporter.reportEvent(null, "26", "2606");
        }
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {
        TextView titleText = findViewById(R.id.kk_title_text);
        titleText.setText(R.string.kk_register_verify_code_title);
        ImageView backBtn = findViewById(com.galmeto.bangim.R.id.left_bt);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                AppUtil.hideKeyboard(PhoneRegisterVerify.this, codeInput);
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
        // Digits only, capped at six characters by the length filter. afterTextChanged below
        // relies on this cap.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint(R.string.verify_code6);
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        deleteButton = (ImageButton) findViewById(com.galmeto.bangim.R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                codeInput.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only at exactly six characters, and any deletion disables it
                // again. The flow event is reported every time the length reaches six, so deleting
                // a digit and retyping it reports the event again.
                if (s.length() == 6) {
                    nextButton.setEnabled(true);
                    if (isFromRegist) {
                        EventReporter.reportEvent(null, "25", "2504");
                    }
                    if (isFromForget) {
                        EventReporter.reportEvent(null, "26", "2604");
                    }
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

        inputLayout = (EditInputLayout) findViewById(R.id.verify_code_in);
        inputLayout.setFocusable(true);
        codeInput.setFocusable(true);
        codeInput.requestFocus();
    }

    /**
     * Does nothing when no dialog is held. Nulling the field after dismiss makes repeated calls
     * no-ops, and an exception from dismiss is printed instead of propagating out of onMessage.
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
     * Cancels the previous task before replacing it, so only the newest task keeps ticking. Each
     * run decrements countdownSeconds, then posts what=1 when it hits zero or what=2 with the
     * remaining seconds as a String.
     */
    private TimerTask createCountdownTask() {
        if (countdownTask != null)
            countdownTask.cancel();

        countdownTask = new TimerTask() {

            @Override
            public void run() {
                countdownSeconds = countdownSeconds - 1;
                // Read into a local because onDestroy nulls countdownHandler. A tick that runs
                // after that returns without posting.
                Handler handler = countdownHandler;
                if (handler == null)
                    return;
                // With startCountdown(60), the first run fires immediately and posts 59. The 60th
                // run, about 59 seconds later, reaches 0 and posts what=1.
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
     * Created during construction with the no-arg Handler constructor, so it is bound to the main
     * thread's looper. That is why button changes from Timer ticks are made here.
     */
    Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String seconds = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    // Countdown finished: restore the retry text, re-enable the button and cancel
                    // the Timer so no more ticks arrive.
                    PhoneRegisterVerify.this.getCodeButton.setText(R.string.get_verify_code_ret);
                    PhoneRegisterVerify.this.getCodeButton.setEnabled(true);
                    countdownTimer.cancel();
                    break;
                case 2:
                    // For example, with 42 seconds left the label is the resend text followed by
                    // "(42)". The button stays disabled while this text is shown.
                    PhoneRegisterVerify.this.getCodeButton.setText(getString(R.string.again_verify_code) + "(" + seconds + ")");
                    PhoneRegisterVerify.this.getCodeButton.setEnabled(false);
                    break;
            }
        }
    };

    /**
     * Sends phoneNumber and the typed code for checking. The reply is handled as type 40001011 in
     * onMessage, which dismisses the progress dialog. The keyboard is hidden after the request is
     * queued.
     */
    private void submitVerifyCode() {
        loadingDialog = AppUtil.showProgressDialog(this, null, getString(R.string.kk_phone_registering), false, true);

        ServerTask task = HttpManager.getInstance().verifyRegisterCode(phoneNumber, codeInput.getText().toString());
        if (null != task)
            requestHolder.addRequest(task);
        AppUtil.hideKeyboard(this, codeInput);
        if (isFromRegist) {
            EventReporter.reportEvent(null, "25", "2505");
        }
        if (isFromForget) {
            EventReporter.reportEvent(null, "26", "2605");
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void onMessage(AppMessage msg) {
        Logger.logDebug(TAG, "onmsg type=" + msg.getMessageType() + ",rc=" + msg.getReturnCode());

        // Message types other than these two are ignored.
        switch (msg.getMessageType()) {
            // result of checking the entered code
            case 40001011:
                dismissLoading();
                // Return code 0 means the code was accepted. The screen hands over to SetPassword
                // with the flags, the optional list and the reply's extra parameters, then
                // finishes.
                if (msg.getReturnCode() == 0L) {

                    Intent intent = new Intent(this, SetPassword.class);
                    intent.putExtra(UserLogin.LOGIN_FROM, LoadingNew.class.getSimpleName());
                    intent.putExtra("is_from_forget", isFromForget);
                    intent.putExtra("is_from_regist", isFromRegist);

                    if (null != msg.getData()) {
                        // The list is copied before the message's own list is cleared, so the
                        // intent keeps the entries.
                        ArrayList roomList = new ArrayList<>((ArrayList) msg.getData());
                        Logger.logDebug(TAG, "roomList->" + roomList.size());
                        intent.putExtra("rooms", roomList);
                        ((ArrayList) msg.getData()).clear();
                    }
                    intent.putExtra("canInvite", msg.getIntLParam());
                    intent.putExtra("RegisterSuccess.udpd", msg.getStrHParam());
                    intent.putExtra("phoneNum", msg.getStrLParam());

                    String className = getIntent().getStringExtra("backClass");
                    // backClass and roomId are forwarded only when the launch intent carried a
                    // roomId. -1 is the default read back when the extra is absent.
                    if (getIntent().getLongExtra("roomId", -1) != -1) {
                        intent.putExtra("backClass", className);
                        intent.putExtra("roomId", getIntent().getLongExtra("roomId", -1));
                    }

                    startActivity(intent);
                    finish();
                } else if (msg.getReturnCode() == 1310108L) {
                    AppUtil.showSimpleMessageDialog(this, ErrorCodes.getErrorMessage(msg.getReturnCode()));
                } else {
                    AppUtil.showToastText(this, ErrorCodes.getErrorMessage(msg.getReturnCode()));
                }
                break;
            // result of requesting a new SMS code
            case 10001022:
                dismissLoading();
                if (msg.getReturnCode() == 0L) {
                    // A successful resend restarts at 60. startCountdown cancels the running Timer
                    // first, so two countdowns never overlap.
                    startCountdown(60);
                } else {
                    if (1220009L == msg.getReturnCode()) {
                        // Built once and kept in the field. A later 1220009 reply only re-shows
                        // the dialog if it is hidden. Its OK button just dismisses it, and the
                        // cancel button is hidden.
                        if (dialog == null) {
                            dialog = new Dialog(this, com.galmeto.bangim.R.style.Theme_KKDialog);
                            dialog.setCanceledOnTouchOutside(false);
                            LayoutInflater inflater = LayoutInflater.from(this);
                            View view = inflater.inflate(R.layout.kk_layout_dialog, null);
                            final Button dialogButtonOK = (Button) view.findViewById(R.id.dialog_button_ok);
                            final Button dialogButtonCancel = (Button) view.findViewById(R.id.dialog_button_cancel);
                            dialogButtonOK.setText(com.galmeto.bangim.R.string.kk_know);
                            dialogButtonCancel.setVisibility(View.GONE);
                            final TextView message = (TextView) view.findViewById(com.facebook.R.id.message);
                            TextView content = (TextView) view.findViewById(com.facebook.R.id.text);
                            message.setText(R.string.kk_register_failed_title);
                            content.setText(R.string.kk_register_failed_limit_count);
                            dialog.setContentView(view);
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
                    } else if (1220012L == msg.getReturnCode()) {
                        AppUtil.showToastByResId(this, com.galmeto.bangim.R.string.kk_register_failed_used);
                    } else if (1220014L == msg.getReturnCode()) {
                        AppUtil.showToastByResId(this, com.galmeto.bangim.R.string.kk_phone_verify_minute_error);
                    } else {
                        AppUtil.showToastByResId(this, R.string.kk_register_failed_other);
                    }
                }
                break;
        }
    }

    /**
     * Replaces any existing Timer with a new daemon Timer whose thread does not keep the process
     * alive. The task runs with no initial delay and a 1000 ms period, so the first tick, and the
     * button disable it causes, happen at once.
     */
    private void startCountdown(int time) {
        countdownSeconds = time;
        if (countdownTimer != null)
            countdownTimer.cancel();
        countdownTimer = new Timer(true);
        countdownTimer.schedule(createCountdownTask(), 0, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PhoneRegisterVerify.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_register_phone_number_verify);
        listenerId = EventManager.getInstance().register(this);
        // initViews runs before phoneNumber and the flags are read. None of the views use them at
        // build time, and the listeners read them only when events fire.
        initViews();
        phoneNumber = getIntent().getStringExtra("com.galmeto.meshow.account.PhoneRegisterVerify.phonenumber");
        isFromForget = getIntent().getBooleanExtra("is_from_forget", false);
        isFromRegist = getIntent().getBooleanExtra("is_from_regist", false);

        // Because the first tick runs immediately, get-code is disabled from the moment the screen
        // opens.
        startCountdown(60);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further replies from reaching onMessage. The Timer is then
        // cancelled and countdownHandler nulled, so a tick already in progress skips posting.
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
        // The dialog is dismissed and released only if it is showing. A hidden dialog keeps its
        // reference.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        requestHolder.release();
    }

    @Override
    protected void onResume() {
        // This and the remaining lifecycle overrides only wrap the super call with instrumentation
        // hooks.
        NBSAppInstrumentation.activityResumeBeginIns(PhoneRegisterVerify.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, PhoneRegisterVerify.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PhoneRegisterVerify.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PhoneRegisterVerify.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PhoneRegisterVerify.class.getName());
        super.onStop();
    }
}
