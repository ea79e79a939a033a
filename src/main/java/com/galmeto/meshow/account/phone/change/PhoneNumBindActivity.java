/*
 * Lets the user bind a phone number. A default dial code comes from a location lookup or from a
 * country picker. A verification code is sent to that number, and the number and code are then
 * submitted together; on success the number is saved and the screen closes. The dial code lives in
 * countryCode and is prepended to the trimmed input for every request. It stays empty until the
 * lookup or the picker sets it. Two text watchers recompute the clear icons and the send and bind
 * buttons on every edit. The resend timer drives counting so the send button stays disabled during
 * the 60-second countdown. Every request path shows the loading dialog before submitting and
 * dismisses it first thing in its callback, whatever the outcome.
 */
package com.galmeto.meshow.account.phone.change;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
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

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetLocationReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.SendVerifyCodeReq;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.struct.Country;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.account.phone.country.PhoneCountryActivity;
import com.galmeto.meshow.room.http.request.BindPhoneReq;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * 绑定手机号
 *
 */
@NBSInstrumented
public class PhoneNumBindActivity extends BaseActivity implements OnClickListener {

    private LoadingDialog loadingDialog;
    private EditText phoneEdit;
    private EditText codeEdit;
    private ImageView phoneClearView;
    private ImageView codeClearView;
    private TextView sendCodeView;
    private TextView areaView;
    private Button bindButton;
    private TextView errorTipView;
    private View phoneLine;
    private View codeLine;
    /**
     * Created once in initView and started only from a successful send; onDestroy cancels it and
     * sets it to null.
     */
    private PhoneNumBindResendTimer countDownTimer;
    /**
     * Set only after a successful send; from then on leaving the screen by back asks for
     * confirmation first.
     */
    private boolean codeSent;
    /**
     * True from the first tick until onFinish; the phone watcher reads it so typing cannot
     * re-enable the send button while the countdown runs.
     */
    private boolean counting;
    /**
     * Dial code as a string built from Country.number or the picker's "phoneNum" extra; the empty
     * initial value is what the lookup's fallback check and the send click both test for.
     */
    private String countryCode = "";

    /**
     * 获取地域信息，设置默认区号
     */
    private void loadCountryCode(String ip) {
        // The callback dismisses this dialog on success and failure alike; after a failed lookup
        // countryCode stays empty, so a later send click opens the country picker instead of
        // sending.
        showLoading();
        RequestDispatcher.getInstance().submit(new GetLocationReq(this, result -> {
            dismissLoading();
            if (result.isSuccess()) {
                // The result's city number is mapped to an ISO code through City.getCityIso. The
                // first country whose shortCode equals that code upper-cased supplies both the
                // label text and countryCode, and the loop stops there.
                final int areaCode = result.getData().city;
                for (int i = 0; i < Country.getCountries().size(); i++) {
                    String iso = City.getCityIso(areaCode);
                    if (Country.getCountries().get(i).shortCode.equals(iso.toUpperCase())) {
                        areaView.setText(getString(R.string.kk_country_num, String.valueOf(Country.getCountries().get(i).number)));
                        countryCode = String.valueOf(Country.getCountries().get(i).number);
                        break;
                    }
                }
                // No matching country leaves countryCode empty, so the first entry of the country
                // list becomes the default.
                if (TextUtils.isEmpty(countryCode)) {
                    areaView.setText(getString(R.string.kk_country_num, String.valueOf(Country.getCountries().get(0).number)));
                    countryCode = String.valueOf(Country.getCountries().get(0).number);
                }
            }
        }, null));
    }

    /**
     * 发送验证码
     */
    private void requestCode() {
        // Callers show the loading dialog before this call. The number sent is countryCode
        // followed by the trimmed input, e.g. code "44" and input " 12345678 " give "4412345678".
        RequestDispatcher.getInstance().submit(new SendVerifyCodeReq(this, result -> {
            dismissLoading();
            if (result.isSuccess()) {
                // Only a successful send marks codeSent and starts the countdown; a failed send
                // leaves the send button enabled for another try.
                codeSent = true;
                codeEdit.requestFocus();
                AppUtil.showToastResId(R.string.kk_Verification_code_sent);
                countDownTimer.start();
            }
        }, countryCode, countryCode + phoneEdit.getText().toString().trim(), 20, CommonSetting.getInstance().getToken()));
    }

    /**
     * 绑定手机号
     */
    private void bindPhone() {
        // Sends the same countryCode-plus-trimmed-input string that requestCode builds, together
        // with the trimmed code. Success stores that string through CommonSetting and closes the
        // screen; failure only dismisses the loading dialog.
        RequestDispatcher.getInstance().submit(new BindPhoneReq(this, result -> {
            dismissLoading();
            if (result.isSuccess()) {
                // 保存手机号
                CommonSetting.getInstance().savePhoneNum(countryCode + phoneEdit.getText().toString().trim());
                AppUtil.showToastResId(R.string.kk_phone_bind_successfully);
                finish();
            }
        }, countryCode + phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim()));
    }

    /**
     * 跟踪界面
     */
    private void trackPage(String status) {
        // The page name depends on whether LocalSettings holds a bound phone: empty gives
        // "bind_phone_page", anything else "unbind_phone_page2". The status is passed through
        // unchanged.
        EventReporter.report(TextUtils.isEmpty(LocalSettings.getInstance().getBoundPhone()) ? "bind_phone_page" : "unbind_phone_page2", status);
    }

    /**
     * Creates the dialog lazily on first use and skips show() while it is already visible, so two
     * calls in a row still show a single dialog.
     */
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
        // 60000 ms with 1000 ms ticks, giving one onTick per second for the resend countdown.
        countDownTimer = new PhoneNumBindResendTimer(60 * 1000, 1000);
        phoneEdit = (EditText) findViewById(R.id.kk_phone_num_bind_num_edit);
        codeEdit = (EditText) findViewById(R.id.kk_phone_num_bind_code_edit);
        phoneClearView = (ImageView) findViewById(R.id.kk_phone_num_bind_num_del);
        codeClearView = (ImageView) findViewById(R.id.kk_phone_num_bind_code_del);
        sendCodeView = (TextView) findViewById(R.id.kk_phone_num_bind_send_msg);
        areaView = (TextView) findViewById(R.id.kk_phone_num_bind_area);
        bindButton = (Button) findViewById(R.id.kk_phone_num_bind_btn);
        errorTipView = (TextView) findViewById(R.id.kk_phone_num_bind_error_tip);
        phoneLine = findViewById(R.id.kk_phone_bind_num_line);
        codeLine = findViewById(R.id.kk_phone_bind_code_line);
        phoneClearView.setOnClickListener(this);
        codeClearView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        // A tap on the root view hides the keyboard for both fields.
        findViewById(R.id.kk_phone_num_bind_rootview).setOnClickListener(this);
        findViewById(R.id.kk_phone_num_bind_back).setOnClickListener(this);
        findViewById(R.id.kk_phone_num_bind_country).setOnClickListener(this);
        phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The underline takes the theme colour while the field has focus and kk_eeeeee
                // otherwise.
                phoneLine.setBackgroundColor(ResourceUtil.getColor(hasFocus ? R.color.kk_color_theme : R.color.kk_eeeeee));
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text, including the clear icon's setText(null), hides the icon
                // again.
                if (TextUtils.isEmpty(s.toString())) {
                    phoneClearView.setVisibility(View.GONE);
                } else {
                    phoneClearView.setVisibility(View.VISIBLE);
                }
                // Send needs a trimmed number of at least 6 characters and no running countdown.
                // For example, "12345" keeps it disabled, while "123456" enables it unless
                // counting is true.
                if (TextUtils.isEmpty(s.toString().trim()) || counting || s.toString().trim().length() < 6) {
                    sendCodeView.setEnabled(false);
                } else {
                    sendCodeView.setEnabled(true);
                }
                // Bind needs at least 6 trimmed phone characters and a code of exactly 6
                // characters, the same rule as the code watcher.
                if (TextUtils.isEmpty(s.toString().trim()) || TextUtils.isEmpty(codeEdit.getText().toString().trim()) || s.toString().trim().length() < 6 || codeEdit.getText().toString().length() != 6) {
                    bindButton.setEnabled(false);
                } else {
                    bindButton.setEnabled(true);
                }
                // Reports on every edit that leaves the trimmed number at exactly 6 characters, so
                // reaching 6 again after a deletion reports again.
                if (s.toString().trim().length() == 6) {
                    trackPage("num_edit");
                }
                // Warns when the raw input starts with the dial code. For example, countryCode
                // "44" and input "4412345678" show errorTipView. Input shorter than the code, or
                // no code yet, hides it.
                String currentNum = s.toString();
                if (!TextUtils.isEmpty(countryCode) && currentNum.length() >= countryCode.length()) {
                    String subString = currentNum.substring(0, countryCode.length());
                    if (subString.equals(countryCode)) {
                        errorTipView.setVisibility(View.VISIBLE);
                    } else {
                        errorTipView.setVisibility(View.GONE);
                    }
                } else {
                    errorTipView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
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
                // Mirrors the phone watcher's bind rule so an edit in either field re-evaluates
                // the button. The code length uses the untrimmed text, so "12345 " (6 characters)
                // passes, while six spaces fail the trimmed-empty check.
                if (TextUtils.isEmpty(s.toString().trim()) || TextUtils.isEmpty(phoneEdit.getText().toString().trim()) || phoneEdit.getText().toString().trim().length() < 6 || s.toString().length() != 6) {
                    bindButton.setEnabled(false);
                } else {
                    bindButton.setEnabled(true);
                }
                // Reports each time the trimmed code reaches exactly 6 characters.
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

    private void onSendCodeClick() {
        // 当前手机号
        String currentNum = phoneEdit.getText().toString();
        // Without a dial code the user picks a country first.
        if (TextUtils.isEmpty(countryCode)) {
            // Request code 16 must match the check in onActivityResult, which is where the picked
            // dial code is stored.
            startActivityForResult(new Intent(this, PhoneCountryActivity.class), 16);
            return;
        }
        // A number shorter than the dial code cannot start with it, so the code is sent without
        // confirmation.
        if (currentNum.length() < countryCode.length()) {
            showLoading();
            requestCode();
        } else {
            String subString = currentNum.substring(0, countryCode.length());
            if (subString.equals(countryCode)) {
                // 手机号以区号开头时先让用户确认号码
                SpanUtils spanUtils = new SpanUtils();
                spanUtils.append(getString(R.string.kk_verification_code_will_send_to));
                spanUtils.setForegroundColor(ResourceUtil.getColor(R.color.kk_a8aab3));
                spanUtils.appendLine();
                spanUtils.append(areaView.getText().toString());
                spanUtils.setForegroundColor(ResourceUtil.getColor(R.color.kk_323232));
                spanUtils.setFontSize(14);
                spanUtils.append(currentNum);
                spanUtils.setForegroundColor(ResourceUtil.getColor(R.color.kk_323232));
                SpannableStringBuilder builder = spanUtils.create();
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
                dialogBuilder.title(R.string.kk_Confirm_Phone_Number);
                dialogBuilder.content(builder);
                dialogBuilder.contentGravity(GravityEnum.CENTER);
                dialogBuilder.positiveText(R.string.kk_Confirm_);
                dialogBuilder.positiveColor(getResources().getColor(R.color.kk_ffa307));
                // Only the confirm button sends; cancel just dismisses, leaving the input for the
                // user to correct.
                dialogBuilder.onPositive((dialog, which) -> {
                    showLoading();
                    requestCode();
                });
                dialogBuilder.negativeText(R.string.kk_Cancel_);
                dialogBuilder.negativeColor(getResources().getColor(R.color.kk_a8aab3));
                dialogBuilder.onNegative((dialog, which) -> dialog.dismiss());
                MaterialDialog confirmDialog = dialogBuilder.build();
                confirmDialog.show();
            } else {
                showLoading();
                requestCode();
            }
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data from request 16 is used; a cancelled picker leaves
        // countryCode and the label unchanged.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 16) {
                areaView.setText(getString(R.string.kk_country_num, String.valueOf(data.getStringExtra("phoneNum"))));
                countryCode = data.getStringExtra("phoneNum");
                // Repeats the phone watcher's prefix check, because changing the dial code does
                // not fire that watcher.
                String currentNum = phoneEdit.getText().toString();
                if (currentNum.length() >= countryCode.length()) {
                    String subString = currentNum.substring(0, countryCode.length());
                    if (subString.equals(countryCode)) {
                        errorTipView.setVisibility(View.VISIBLE);
                    } else {
                        errorTipView.setVisibility(View.GONE);
                    }
                } else {
                    errorTipView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back step is reported even when the confirmation is later cancelled. Before any
        // successful send the activity closes at once.
        trackPage("98");
        if (codeSent) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.kk_phone_close_tip);
            builder.contentColor(getResources().getColor(R.color.kk_333333));
            builder.positiveText(R.string.kk_Sure);
            builder.positiveColor(getResources().getColor(R.color.kk_ffa307));
            builder.onPositive((dialog, which) -> {
                dialog.dismiss();
                finish();
            });
            builder.negativeText(R.string.kk_Cancel_);
            builder.negativeColor(getResources().getColor(R.color.kk_a8aab3));
            builder.onNegative((dialog, which) -> dialog.dismiss());
            MaterialDialog closeDialog = builder.build();
            closeDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls wrap the whole switch, and every branch breaks
        // out to the exit call.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.kk_phone_num_bind_back:
                // The on-screen back view goes through onBackPressed, so it gets the same
                // confirmation as the system back key.
                onBackPressed();
                break;
            case R.id.kk_phone_num_bind_btn:
                // This button is enabled only while the watchers' rules hold, so the request
                // carries a 6-character code and a number of at least 6 trimmed characters.
                trackPage("bind_phone_click");
                showLoading();
                bindPhone();
                break;
            case R.id.kk_phone_num_bind_num_del:
                // setText(null) fires the phone watcher, which hides this icon and disables both
                // the send and bind buttons.
                phoneEdit.setText(null);
                break;
            case R.id.kk_phone_num_bind_code_del:
                // setText(null) fires the code watcher, which hides this icon and disables bind.
                codeEdit.setText(null);
                break;
            case R.id.kk_phone_num_bind_send_msg:
                trackPage("v_code_click");
                onSendCodeClick();
                break;
            case R.id.kk_phone_num_bind_rootview:
                AppUtil.hideKeyboard(PhoneNumBindActivity.this, phoneEdit);
                AppUtil.hideKeyboard(PhoneNumBindActivity.this, codeEdit);
                break;
            case R.id.kk_phone_num_bind_country:
                trackPage("country_click");
                Intent intent = new Intent(this, PhoneCountryActivity.class);
                // Same request code 16 as the send path, so onActivityResult handles both.
                startActivityForResult(intent, 16);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PhoneNumBindActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_phone_num_bind);
        initView();
        // Runs after initView because the lookup callback writes to areaView.
        loadCountryCode(null);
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
        // White status bar for this screen, supplied to the base activity.
        return Color.WHITE;
    }

    /**
     * 重发验证码的60秒倒计时
     */
    private class PhoneNumBindResendTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public PhoneNumBindResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clears counting and re-enables send only when the raw input has more than 5
            // characters. For example, "123456" enables it, while an empty field keeps it
            // disabled.
            counting = false;
            sendCodeView.setText(getString(R.string.kk_send));
            sendCodeView.setEnabled(!TextUtils.isEmpty(phoneEdit.getText().toString()) && phoneEdit.getText().toString().length() > 5);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            counting = true;
            // Shows one less than the rounded seconds left: 59990 ms gives round(59.99) = 60, then
            // 59; 1000 ms gives 0. counting is set again on every tick, not just the first.
            int seconds = (int) (Math.round(millisUntilFinished / 1000d) - 1);
            sendCodeView.setText(getString(R.string.kk_Resend_x, String.valueOf(seconds)));
            sendCodeView.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each of these lifecycle and key overrides reports to the networkbench instrumentation
        // and otherwise defers to the superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, PhoneNumBindActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PhoneNumBindActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PhoneNumBindActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PhoneNumBindActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PhoneNumBindActivity.class.getName());
        super.onStop();
    }
}
