/*
 * Runs the phone-number login screen, with Facebook and Google sign-in as alternatives. The
 * country code is first filled in from an IP-based city lookup, or later from the country picker.
 * Two text watchers enable the send-code and login buttons as the user types a number and a code.
 * Requests go through PhoneLoginPresenter, which calls back into onCityInfo, onSnsLoginResult and
 * onLoginResponse. The loginType field, set by whichever path the user starts, decides what is
 * stored and where the user goes next. A 60-second timer locks resending after each sent code, and
 * onDestroy releases what creation registered.
 */
package com.galmeto.meshow.account.phone.login;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.AppEnvironment.OpenPlatform;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.http.HttpTaskManager;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.struct.Country;
import com.galmeto.kkcommon.struct.GetCityByIp;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.account.OpenPlatformLoginInfo;
import com.galmeto.meshow.account.RegisterSuccess;
import com.galmeto.meshow.account.openplatform.OpenPlatformRegister;
import com.galmeto.meshow.account.phone.country.PhoneCountryActivity;
import com.galmeto.meshow.account.social.GoogleLoginManager;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.http.config.RoomPlaybackManager;
import com.galmeto.meshow.room.sns.httpparser.LoginRoomListParser;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TrackedPage
@NBSInstrumented
public class PhoneLoginActivity extends BaseMvpActivity<PhoneLoginView, PhoneLoginPresenter> implements EventManager.Listener, PhoneLoginView, View.OnClickListener {

    private static final String TAG = PhoneLoginActivity.class.getSimpleName();

    private Button loginButton, sendCodeButton;
    private ImageView numDelView, codeDelView;
    private EditText phoneNumEdit, codeEdit;

    /**
     * Shows the selected calling number and is also copied into the confirmation dialog built by
     * confirmAndSendCode.
     */
    private TextView areaView;
    /**
     * Made visible whenever the typed number begins with the current country code, by both the
     * number watcher and the country-picker result.
     */
    private TextView errorTip;
    private LoadingDialog loadingDialog;
    /**
     * Intent extra key; goToRegister forwards the value received under it, unchanged, to the
     * registration screen.
     */
    public static String LOGIN_FROM = "loginFrom";

    // login from type
    private int loginType;

    // facebook login
    private CallbackManager facebookCallbackManager;
    /**
     * Created fresh on each Facebook button click, filled and submitted by fetchFacebookProfile,
     * and passed to registration when loginType is 45.
     */
    private OpenPlatformLoginInfo facebookLoginer;

    // google login
    private GoogleLoginManager googleLogin;

    /**
     * Empty until onCityInfo or the country picker sets it; it is prepended to the typed number
     * for both the code request and the login request.
     */
    private String countryCode = "";
    /**
     * Set once a code request succeeds; from then on, leaving the screen requires confirmation in
     * onBackPressed.
     */
    private boolean codeSent;
    private String pageTag;
    /**
     * True while the resend timer runs, so the number watcher keeps the send button disabled even
     * for a number of valid length.
     */
    private boolean isCountingDown;
    private View numLine, codeLine;
    /**
     * Created in initView with a 60-second span and 1-second ticks, started after each successful
     * code request and cancelled in onDestroy.
     */
    private ResendCountDownTimer resendTimer;

    /**
     * Locks the send button after a code is sent and shows the remaining seconds on it; onFinish
     * restores the label and re-checks the number length.
     */
    private class ResendCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isCountingDown = true;
            // Rounds to whole seconds and then subtracts one: a first tick near 60000 ms shows 59,
            // and a tick at 1000 ms shows 0.
            int seconds = (int) (Math.round((double)millisUntilFinished / 1000) - 1);
            sendCodeButton.setText(getString(R.string.kk_Resend_x, String.valueOf(seconds)));
            sendCodeButton.setEnabled(false);
        }

        @Override
        public void onFinish() {
            isCountingDown = false;
            sendCodeButton.setText(getString(com.galmeto.bangim.R.string.kk_send));
            // Sending is re-enabled only if the number has more than 5 characters, the same
            // six-character minimum the number watcher applies to the trimmed text.
            sendCodeButton.setEnabled(!TextUtils.isEmpty(phoneNumEdit.getText().toString()) && phoneNumEdit.getText().toString().length() > 5);
        }
    }

    /**
     * Dismisses the loading dialog only while it is showing and the activity is alive. Every
     * response handler and FacebookLoginCallback call it, so it must tolerate being called when
     * nothing is shown.
     */
    final void hideLoading() {
        NullSafe.ifNull(loadingDialog, dialog1 -> {
            if (loadingDialog.isShowing() && AppUtil.isActivityAlive(this)) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Requests the current user's Graph profile and fills facebookLoginer with the user ID, the
     * token and the id list from parseFacebookProfile before submitting it. If there is no current
     * token, or the response carries no JSON object, it hides the loading dialog and shows an
     * error toast instead.
     */
    final void fetchFacebookProfile() {
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    (obj, response) -> {
                        if (obj != null) {
                            Logger.logVerbose(TAG, "obj = " + (obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj) : obj.toString()));
                            final String li = parseFacebookProfile(obj);
                            String id = AccessToken.getCurrentAccessToken().getUserId();
                            NullSafe.ifNull(facebookLoginer, object -> {
                                object.loginInfo.uid = id;
                                object.loginInfo.nickname = li;
                                object.loginInfo.phone = li;
                                object.loginInfo.token = AccessToken.getCurrentAccessToken().getToken();
                                object.submitLoginInfo();
                            });
                        } else {
                            hideLoading();
                            AppUtil.showToastMessage(getString(R.string.kk_facebook_get_uuid_error));
                        }
                    });
            Bundle parameters = new Bundle();
            // These fields must include what parseFacebookProfile reads; if ids_for_business is
            // absent there, it returns an empty string.
            parameters.putString("fields", "ids_for_business,birthday,email,id,name,link");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            hideLoading();
            AppUtil.showToastMessage(getString(R.string.kk_facebook_get_uuid_error));
        }
    }

    /**
     * Opens OpenPlatformRegister with the original loginFrom extra. For Facebook (45) or Google
     * (48) it also adds the matching login info under "loginer"; phone login (-4) adds nothing.
     * The activity then finishes, so going back from registration does not return here.
     */
    private void goToRegister() {
        Intent register = new Intent(this, OpenPlatformRegister.class);
        register.putExtra(LOGIN_FROM, getIntent().getStringExtra(LOGIN_FROM));
        register.putExtra("Fragment", "live");
        switch (loginType) {
            case -4://phone login
                break;
            case 45://facebook login
                register.putExtra("loginer", facebookLoginer);
                break;
            case 48://google login
                register.putExtra("loginer", googleLogin.getAccountInfo());
                break;
            default:
                break;
        }
        startActivity(register);
        finish();
    }

    /**
     * Creates the Facebook callback manager and registers FacebookLoginCallback with LoginManager,
     * then binds the Google login manager to the Google button. onClick has no case for the Google
     * button, so the start listener is the only place where loginType becomes 48.
     */
    private void initLoginSdks() {
        //facebook login
        NullSafe.runIfNull(facebookCallbackManager, () -> facebookCallbackManager = CallbackManager.Factory.create());
        NullSafe.ifNull(facebookCallbackManager, callbackManager -> LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this)));
        //google login
        NullSafe.runIfNull(googleLogin, () -> googleLogin = GoogleLoginManager.getInstance());
        NullSafe.ifNull(googleLogin, googleLogin -> {
            googleLogin.init(PhoneLoginActivity.this, PhoneLoginActivity.this.findViewById(R.id.kk_phone_login_google));
            googleLogin.setStartListener(() -> {
                trackEvent("google_login");
                loginType = 48;
            });
        });
    }

    /**
     * Joins the id of each entry in ids_for_business.data with commas; for example, entries with
     * ids a and b give "a,b". It also stores birthday and email in LocalSettings. A JSONException,
     * such as from a missing ids_for_business object, returns an empty string before birthday and
     * email are stored.
     */
    private String parseFacebookProfile(JSONObject object) {
        StringBuilder ids = new StringBuilder();
        try {
            JSONArray data = object.getJSONObject("ids_for_business").getJSONArray("data");
            final int len = data.length();
            for (int i = 0; i < len; i++) {
                ids.append(((JSONObject) data.get(i)).getString("id"));
                if (i + 1 < len) {
                    ids.append(",");
                }
            }

            String birthday = object.optString("birthday");
            String email = object.optString("email");
            LocalSettings.getInstance().setBirthday(birthday);
            LocalSettings.getInstance().setEmail(email);
            return ids.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private void trackEvent(String action) {
        EventReporter.report("phone_login_page", action);
    }

    /**
     * Wires every view and click handler, registers with EventManager and installs the two text
     * watchers. setContentView must have run first. The watchers are kept in fields so that
     * onDestroy can remove the same instances.
     */
    private void initView() {
        trackEvent("99");
        // The returned tag is the handle onDestroy uses to unregister.
        pageTag = EventManager.getInstance().register(this);
        findViewById(R.id.kk_phone_login_back).setOnClickListener(this);
        findViewById(R.id.kk_phone_login_rootview).setOnClickListener(this);
        resendTimer = new ResendCountDownTimer(60 * 1000, 1000);
        // phone number input
        phoneNumEdit = findViewById(R.id.kk_phone_login_num_edit);
        // code input
        codeEdit = findViewById(R.id.kk_phone_login_code_edit);
        // delete buttons
        numDelView = findViewById(R.id.kk_phone_login_num_del);
        codeDelView = findViewById(R.id.kk_phone_login_code_del);
        // send code button
        sendCodeButton = findViewById(R.id.kk_phone_login_send_msg);
        // country info, Name and number
        areaView = findViewById(R.id.kk_phone_login_area);
        // login button
        loginButton = findViewById(R.id.kk_phone_login_btn);
        // login error tip
        errorTip = findViewById(R.id.kk_phone_login_error_tip);
        // facebook login button
        findViewById(R.id.kk_phone_login_fb).setOnClickListener(this);
        // google login button
        findViewById(R.id.kk_phone_login_google).setOnClickListener(this);
        // select country button
        findViewById(R.id.kk_phone_login_country).setOnClickListener(this);
        // click to login button
        loginButton.setOnClickListener(this);
        // del text button in phone number edit
        numDelView.setOnClickListener(this);
        // del text button in code edit
        codeDelView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        numWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                numDelView.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                // First, check empty or not
                if (TextUtils.isEmpty(s.toString().trim()) || isCountingDown || s.toString().trim().length() < 6) {
                    sendCodeButton.setEnabled(false);
                } else {
                    sendCodeButton.setEnabled(true);
                }
                // Login needs a trimmed number of at least 6 characters and any non-empty code;
                // the code watcher applies the stricter exact-length check.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    if (!TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                        if (s.toString().trim().length() < 6) {
                            loginButton.setEnabled(false);
                        } else {
                            loginButton.setEnabled(true);
                        }
                    } else {
                        loginButton.setEnabled(false);
                    }
                } else {
                    loginButton.setEnabled(false);
                }
                // Reported when the trimmed number reaches exactly 6 characters, so typing past 6
                // does not repeat it, though deleting back to 6 does.
                if (s.toString().trim().length() == 6) {
                    trackEvent("num_edit");
                }
                // Check number and country code
                String phone = s.toString();
                // Shows the tip when the input starts with the country code; for example, code 44
                // with input 447 shows it. The length check keeps substring in range.
                if (phone.length() >= countryCode.length()) {
                    if (phone.substring(0, countryCode.length()).equals(countryCode)) {
                        errorTip.setVisibility(View.VISIBLE);
                    } else {
                        errorTip.setVisibility(View.GONE);
                    }
                } else {
                    errorTip.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        phoneNumEdit.addTextChangedListener(numWatcher);

        codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codeDelView.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    if (!TextUtils.isEmpty(phoneNumEdit.getText().toString().trim())) {
                        // Login is enabled only when the trimmed number has at least 6 characters
                        // and the untrimmed code is exactly 6 characters long.
                        if (phoneNumEdit.getText().toString().trim().length() < 6 || s.toString().length() != 6) {
                            loginButton.setEnabled(false);
                        } else {
                            loginButton.setEnabled(true);
                        }
                    } else {
                        loginButton.setEnabled(false);
                    }
                } else {
                    loginButton.setEnabled(false);
                }
                if (s.toString().trim().length() == 6) {
                    trackEvent("v_code_edit");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        codeEdit.addTextChangedListener(codeWatcher);

        numLine = findViewById(R.id.kk_phone_login_num_line);
        codeLine = findViewById(R.id.kk_phone_login_code_line);

        // Focus paints the field's underline in the theme colour, and losing focus returns it to
        // the neutral colour.
        phoneNumEdit.setOnFocusChangeListener((v, hasFocus) -> numLine.setBackgroundColor(ResourceUtil.getColor(hasFocus ? R.color.kk_color_theme : com.galmeto.bangim.R.color.kk_eeeeee)));
        codeEdit.setOnFocusChangeListener((v, hasFocus) -> codeLine.setBackgroundColor(ResourceUtil.getColor(hasFocus ? R.color.kk_color_theme : com.galmeto.bangim.R.color.kk_eeeeee)));
    }

    private void trackEventWithParams(String action, String... params) {
        EventReporter.reportWithParams("phone_login_page", action, params);
    }

    /**
     * Creates the loading dialog on first use. It is shown only if not already showing and the
     * activity is alive, so repeated calls before a response do not call show again.
     */
    private void showLoading() {
        NullSafe.runIfNull(loadingDialog, () -> loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_loading)));
        NullSafe.ifNull(loadingDialog, dialog -> {
            if (!loadingDialog.isShowing() && AppUtil.isActivityAlive(this)) {
                loadingDialog.show();
            }
        });
    }

    /**
     * Reports "login_success" for an existing account or "login_new_user" when registration
     * follows, tagged with the platform name OpenPlatform maps from the numeric loginType.
     */
    private void trackLoginResult(int loginType, boolean registered) {
        String result = registered ? "login_success"
                : "login_new_user";
        String loginTypeName = OpenPlatform.nameOf(loginType);
        trackEventWithParams(result, "loginType", loginTypeName);
    }

    /**
     * The request always prepends the country code to the number exactly as typed. If the typed
     * number already begins with the country code, a dialog shows the area label and the number,
     * and the request goes out only on Confirm. Numbers shorter than the code, or not starting
     * with it, are sent straight away.
     */
    private void confirmAndSendCode() {
        String areaCode = countryCode;
        String phoneNum = areaCode + phoneNumEdit.getText().toString();

        String phone = phoneNumEdit.getText().toString();

        // A number shorter than the code cannot start with it, and the substring below would be
        // out of range.
        if (phone.length() < countryCode.length()) {
            showLoading();
            mPresenter.sendVerificationCode(areaCode, phoneNum);
        } else {
            if (phone.substring(0, countryCode.length()).equals(countryCode)) {
                // number starts with the country code, ask the user to confirm it
                SpanUtils spanUtils = new SpanUtils();
                spanUtils.append(getString(R.string.kk_verification_code_will_send_to)).setColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_a8aab3));
                spanUtils.flush();
                spanUtils.append(areaView.getText().toString()).setColor(ResourceUtil.getColor(R.color.kk_323232)).setSize(14);
                spanUtils.append(phone).setColor(ResourceUtil.getColor(R.color.kk_323232));
                SpannableStringBuilder content = spanUtils.build();

                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.kk_Confirm_Phone_Number);
                builder.content(content);
                builder.contentGravity(GravityEnum.CENTER);
                builder.positiveText(com.galmeto.bangim.R.string.kk_Confirm_);
                builder.positiveColor(getResources().getColor(com.galmeto.bangim.R.color.kk_ffa307));
                builder.onPositive((dialog, which) -> {
                    showLoading();
                    mPresenter.sendVerificationCode(areaCode, phoneNum);
                });
                builder.negativeText(R.string.kk_Cancel_);
                builder.negativeColor(getResources().getColor(com.galmeto.bangim.R.color.kk_a8aab3));
                builder.onNegative((dialog, which) -> dialog.dismiss());
                MaterialDialog materialDialog = builder.build();
                materialDialog.show();
            } else {
                showLoading();
                mPresenter.sendVerificationCode(areaCode, phoneNum);
            }
        }
    }

    @Override
    public void onSnsLoginResult(ApiResult result) {
        hideLoading();
        if (result.isSuccess()) {
            codeSent = true;
            codeEdit.requestFocus();
            AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_Verification_code_sent);
            resendTimer.start();
        } else {
            AppUtil.showToastMessage(ErrorCodes.getMessage(result.getCode()));
        }
    }

    @Override
    public void onMessage(AppMessage msg) {
        hideLoading();
        switch (msg.getMessageType()) {
            case 10001013:
                LocalSettings.getInstance().setLoginMode(loginType);
                if (msg.getReturnCode() == 0) {
                    // success
                    trackEventWithParams("phone_3rd_success", "loginType", String.valueOf(loginType));
                    AppUtil.showToastResId(R.string.kk_room_http_login_success);
                    trackLoginResult(loginType, true);
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("Fragment", "live");
                    startActivity(intent);
                    finish();
                } else if (msg.getReturnCode() == 1070103L) {
                    trackLoginResult(loginType, false);
                    goToRegister();
                } else {
                    trackEventWithParams("phone_3rd_failed", "reason", String.valueOf(msg.getReturnCode()));
                    // failed
                    AppUtil.showToastMessage(ErrorCodes.getMessage(msg.getReturnCode()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCityInfo(BeanParser<GetCityByIp> result) {
        hideLoading();
        if (result.isSuccess()) {
            for (int i = 0; i < Country.getCountries().size(); i++) {
                if (Country.getCountries().get(i).shortCode.equals(City.getCityIso(result.getData().city).toUpperCase())) {
                    areaView.setText(getString(R.string.kk_country_num, String.valueOf(Country.getCountries().get(i).number)));
                    countryCode = String.valueOf(Country.getCountries().get(i).number);
                    break;
                }
            }
            // If the city iso code is not found, fall back to the first country
            if (TextUtils.isEmpty(countryCode)) {
                areaView.setText(getString(R.string.kk_country_num, String.valueOf(Country.getCountries().get(0).number)));
                countryCode = String.valueOf(Country.getCountries().get(0).number);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback manager gets this result, which is how the SDK's answer reaches
        // FacebookLoginCallback; Google sign-in results are passed to googleLogin below.
        NullSafe.ifNull(facebookCallbackManager, facebookCallbackManager1 -> facebookCallbackManager1.onActivityResult(requestCode, resultCode, data));

        if (requestCode == GoogleLoginManager.REQUEST_SIGN_IN) {
            NullSafe.ifNull(googleLogin, googleLogin1 -> googleLogin1.onActivityResult(requestCode, resultCode, data, null));
        }
        // Request code 16 is the country picker started from onClick. Its "phoneNum" extra
        // replaces countryCode, and the error tip is recomputed against the number already typed,
        // as the number watcher does.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK && data != null) {
            areaView.setText(getString(R.string.kk_country_num, String.valueOf(data.getStringExtra("phoneNum"))));
            countryCode = data.getStringExtra("phoneNum");
            String phone = phoneNumEdit.getText().toString();
            if (phone.length() >= countryCode.length()) {
                String temp = phone.substring(0, countryCode.length());
                errorTip.setVisibility(temp.equals(countryCode) ? View.VISIBLE : View.GONE);
            } else {
                errorTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Kept so onDestroy can detach the exact listener instances added in initView.
     */
    private TextWatcher numWatcher, codeWatcher;

    @Override
    public void onBackPressed() {
        trackEvent("98");
        // Once a code has been sent, leaving needs confirmation in a dialog; before that, back
        // behaves normally. The on-screen back button also routes here.
        if (codeSent) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
            dialogBuilder.content(R.string.kk_phone_close_tip);
            dialogBuilder.contentColor(getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
            dialogBuilder.positiveText(R.string.kk_Sure);
            dialogBuilder.positiveColor(getResources().getColor(com.galmeto.bangim.R.color.kk_ffa307));
            dialogBuilder.onPositive((dialog, which) -> {
                dialog.dismiss();
                PhoneLoginActivity.this.finish();
            });
            dialogBuilder.negativeColor(getResources().getColor(com.galmeto.bangim.R.color.kk_a8aab3));
            dialogBuilder.negativeText(R.string.kk_Cancel_);
            dialogBuilder.onNegative((dialog, which) -> dialog.dismiss());
            MaterialDialog dialog = dialogBuilder.build();
            dialog.show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Tapping the background hides the keyboard for both fields.
            case R.id.kk_phone_login_rootview:
                AppUtil.hideKeyboard(this, codeEdit);
                AppUtil.hideKeyboard(this, phoneNumEdit);
                break;
            case R.id.kk_phone_login_country:
                trackEvent("country_click");
                Intent intent = new Intent(PhoneLoginActivity.this, PhoneCountryActivity.class);
                // The picked country comes back under request code 16 in onActivityResult.
                startActivityForResult(intent, 16);
                break;
            case R.id.kk_phone_login_back:
                this.onBackPressed();
                break;
            case R.id.kk_phone_login_fb:
                trackEvent("fb_login");
                showLoading();
                // Each attempt gets a new login info object, filled later by fetchFacebookProfile.
                // The SDK's answer arrives through onActivityResult and FacebookLoginCallback.
                facebookLoginer = null;
                loginType = 45;
                facebookLoginer = new OpenPlatformLoginInfo();
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
            case R.id.kk_phone_login_num_del:
                phoneNumEdit.setText(null);
                break;
            case R.id.kk_phone_login_code_del:
                codeEdit.setText(null);
                break;
            case R.id.kk_phone_login_send_msg:
                // confirm phone num
                trackEvent("v_code_click");
                confirmAndSendCode();
                break;
            case R.id.kk_phone_login_btn:
                // verification code login
                trackEvent("phone_login");
                showLoading();
                // -4 marks phone login and is saved as the login mode on success. The country code
                // is passed on its own and also prepended to the trimmed number.
                loginType = -4;
                mPresenter.loginWithPhone(countryCode, countryCode + phoneNumEdit.getText().toString().trim(), codeEdit.getText().toString().trim());
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PhoneLoginActivity.class.getName());
        super.onCreate(savedInstanceState);

        // The layout must exist before initView looks up views. The loading dialog shown below is
        // dismissed by onCityInfo when the country lookup answers.
        setContentView(R.layout.kk_activity_phone_login);
        initView();
        initLoginSdks();
        showLoading();
        mPresenter.getCountryInfo(null);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what creation registered: it drops the dialog, detaches both watchers,
        // unregisters from EventManager and the Facebook LoginManager, and disconnects and
        // releases Google login. It also cancels the resend timer so no tick touches views
        // afterwards.
        NullSafe.ifNull(loadingDialog, loadingDialog1 -> {
            if (loadingDialog1.isShowing()) {
                loadingDialog1.dismiss();
            }
            loadingDialog = null;
        });
        NullSafe.ifNull(phoneNumEdit, editText -> editText.removeTextChangedListener(numWatcher));
        NullSafe.ifNull(codeEdit, editText -> editText.removeTextChangedListener(codeWatcher));
        NullSafe.ifNull(pageTag, tag -> {
            EventManager.getInstance().unregister(pageTag);
            pageTag = null;
        });

        NullSafe.ifNull(facebookLoginer, openPlatformLoginInfo -> {
            facebookLoginer.destroy();
            facebookLoginer = null;
        });
        NullSafe.ifNull(facebookCallbackManager, callbackManager -> {
            LoginManager.getInstance().unregisterCallback(facebookCallbackManager);
            facebookCallbackManager = null;
        });

        NullSafe.ifNull(googleLogin, googleLogin1 -> {
            googleLogin.disconnect();
            googleLogin.release();
            googleLogin = null;
        });

        NullSafe.ifNull(resendTimer, countDownTimer -> {
            resendTimer.cancel();
            resendTimer = null;
        });
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PhoneLoginActivity.class.getName());
        super.onStart();
        // Google login connects on every start, while the matching disconnect happens only in
        // onDestroy.
        NullSafe.ifNull(googleLogin, googleLogin1 -> googleLogin.connect());

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onLoginResponse(LoginRoomListParser parser) {
        // On success it reads password and userId from the token parsed out of parser.udpAddress.
        // It then stores the encoded credentials, login token and login mode, reports the login,
        // submits a task of type -65501 and enables room playback. Finally it opens
        // RegisterSuccess when newFlag is 1, or MainActivity otherwise, and finishes. If either
        // key is missing or parsing throws, only a warning is logged and the screen stays open.
        hideLoading();
        if (parser.isSuccess()) {
            try {
                JSONObject p = AppUtil.parseLoginToken(parser.udpAddress);
                if (p != null && p.has("password") && p.has("userId")) {
                    String password = p.getString("password");
                    String userId = p.getString("userId");
                    String credentials = AppUtil.encodeCredentials(userId, password);
                    LocalSettings.getInstance().setUserToken(parser.loginToken);
                    LocalSettings.getInstance().setPassword(credentials);
                    LocalSettings.getInstance().setLoginMode(loginType);
                    AppUtil.showToastResId(R.string.kk_room_http_login_success);

                    EventReporter.reportUserLogin(LocalSettings.getInstance().getUserId(), true);
                    trackEvent("phone_login_success");

                    HttpTaskManager.getInstance().submitRequest(new RequestTask() {
                        @Override
                        public int getTaskType() {
                            return -65501;
                        }
                    });

                    RoomPlaybackManager.getInstance().getConfig().setRoomPlaybackEnabled(true);

                    if (parser.newFlag == 1) {
                        startActivity(new Intent(this, RegisterSuccess.class));
                    } else {
                        startActivity(new Intent(this, MainActivity.class));
                    }
                    finish();
                } else {
                    Logger.logWarning(TAG, "server error:quick register has no phoneNumber1");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.logWarning(TAG, "server error:quick register has no phoneNumber2");
            }
        } else if (parser.getCode() == 1130108 || parser.getCode() == 1130104) {
            AppUtil.showLoginBlackDialog(parser.blackDesc);

        } else {
            trackEventWithParams("phone_login_failed", "reason", String.valueOf(parser.getCode()));
            AppUtil.showToastMessage(ErrorCodes.getMessage(parser.getCode()));
        }
    }

    @Override
    public int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        NBSActionInstrumentation.onKeyDownAction(keyCode,PhoneLoginActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {NBSAppInstrumentation.activityRestartBeginIns(PhoneLoginActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PhoneLoginActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PhoneLoginActivity.class.getName());
        super.onStop();
    }
}
