/*
 * A login screen that offers several login routes. Facebook, phone and account buttons go through
 * onClick, and the Google and Instagram buttons are handed to their managers. Each social route
 * first calls releaseLoginHelpers, then records its numeric id in loginType and, for WeChat and
 * Facebook, creates a fresh helper that collects the third-party identity. Results come back
 * through EventManager into onMessage, which uses loginType to decide whether a result applies. On
 * success it opens MainActivity; on return code 1070103 for a non-zero type it opens
 * OpenPlatformRegister carrying the helper; other failures get a retry dialog. Registrations made
 * in onCreate are undone in onDestroy, and launch extras can start a login at once and mark the
 * page to close through pendingFinish.
 */
package com.galmeto.meshow.account;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.galmeto.future.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.AppEnvironment.OpenPlatform;
import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.util.StatusBarUtil;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.kkcommon.widget.DialogBuilder;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.account.openplatform.OpenPlatformRegister;
import com.galmeto.meshow.account.phone.login.PhoneLoginActivity;
import com.galmeto.meshow.account.social.GoogleLoginManager;
import com.galmeto.meshow.account.social.InstagramLoginManager;
import com.galmeto.meshow.main.LoadingNew;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.PageDataHolder;
import com.galmeto.meshow.room.struct.MessageWithText;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three listener roles meet here: EventManager messages arrive in onMessage, CallbackManager
 * responses arrive in onResult2, and clicks on the Facebook, phone and account buttons arrive in
 * onClick.
 */
@NBSInstrumented
public class UserLogin extends FromWhereActivity implements EventManager.Listener, Callback2<ResponseParser>, View.OnClickListener {
    /**
     * Intent extra key; its value is copied into the PhoneLoginActivity and OpenPlatformRegister
     * intents and compared with LoadingNew's simple name to pick which report codes are sent.
     */
    public static String LOGIN_FROM = "loginFrom";
    /**
     * Compared in onCreate with the extra stored under AppUtil.moreLoginType; a match adds one
     * page report.
     */
    public static String MORE_LOGIN = "MoreLogin";
    /**
     * Marker values matched in handleLaunchLogin against the launch extras; each one selects a
     * single login to start without a click.
     */
    private static String WECHAT_LOGIN = "WeChatLogin";
    private static String FACEBOOK_LOGIN = "FacebookLogin";
    private static String GOOGLE_LOGIN = "GoogleLogin";
    private static String INSTAGRAM_LOGIN = "InstagramLogin";
    private static String QQ_LOGIN = "QQLogin";
    private int lastErrorCode = -2;
    /**
     * Id of the chosen login route: 1 (qqLoginButtonClick), 2 (microbloggingButtonClick), 20
     * (WeChat), 45 (Facebook), 48 (Google), 49 (Twitter), 50 (Instagram), or 0 after the 1130110
     * error. onMessage filters results by it, and the retry dialog and startOpenPlatformRegister
     * use it to pick the helper to resend or pass on.
     */
    private int loginType;
    /**
     * Key returned by EventManager.register; onDestroy needs it to unregister, after which
     * onMessage is no longer called.
     */
    private String loginSession;
    private LoadingDialog loadingDialog;
    /**
     * At most one of these two helpers is non-null after any login entry method, because each
     * entry method calls releaseLoginHelpers before creating its own helper.
     */
    private WeChatLoginInfo wechatLoginHelper;
    private OpenPlatformLoginInfo facebookLoginHelper;
    /**
     * Receives activity results in onActivityResult and hands them to the Facebook SDK, which then
     * calls the callback registered in initFacebookLogin.
     */
    private com.facebook.CallbackManager callbackManager;
    private KKPopupWindow popupWindow;
    /**
     * Key from CallbackManager.register; it is needed in onDestroy to stop onResult2 calls.
     */
    private String thirdPartySession;
    private RelativeLayout bgContainer;
    private VideoView videoView;
    /**
     * Playback position in milliseconds, saved in onPause and restored by seekTo in onResume.
     */
    private int videoPosition;
    private enum LoginMode {
        ACCOUNT, PHONE
    }

    private GoogleLoginManager googleLoginManager;

    private InstagramLoginManager instagramLoginManager;

    private PageDataHolder dataHelper = new PageDataHolder();

    private View googleButton;
    private View twitterButton;
    private View instagramButton;
    private View otherTypeLayout;
    private TextView otherAccountView;
    private TextView agreementView;

    /**
     * Time in epoch milliseconds of the back press that last showed the quit toast. Its start
     * value of 0 makes the first press show the toast.
     */
    private long lastBackPressTime;

    /**
     * Set by the delayed task in removeFromTask. onResume then finishes the page, and onResult2
     * skips its own finish while it is set.
     */
    private boolean pendingFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UserLogin.class.getName());
        Logger.debug("UserLogin", "===1229  startuserlogin onCreate");
        super.onCreate(savedInstanceState);
        StatusBarUtil.setup(this);
        // 首先初始化 Facebook 登录
        initFacebookLogin();

        setContentView(R.layout.kk_start_user_login_new_video);
        // Both sessions are kept for onDestroy. From this point onMessage and onResult2 may be
        // called, so they must not depend on fields set later in onCreate.
        loginSession = EventManager.getInstance().register(this);
        thirdPartySession = CallbackManager.getInstance().register(this);
        LoginInitializer.init(getApplicationContext());
        // Must run before the manager init calls below, because it assigns googleButton and
        // instagramButton, which those calls receive.
        initViews();

        if (TextUtils.equals(getIntent().getStringExtra(AppUtil.moreLoginType), MORE_LOGIN)) {
            EventReporter.reportPage(this, "68", "6804");
        }

        // The same LOGIN_FROM test recurs in this class: a launch from LoadingNew reports under
        // one page id, and any other launch, including one with no extra, reports under the other.
        if (TextUtils.equals(getIntent().getStringExtra(LOGIN_FROM), LoadingNew.class.getSimpleName())) {
            EventReporter.reportPage(this, "61", "99");
        } else {
            EventReporter.reportPage(this, "62", "99");
        }

        googleLoginManager = GoogleLoginManager.getInstance();
        googleLoginManager.init(this, googleButton);
        googleLoginManager.setStartListener(() -> {
            // googleLogin only releases helpers and sets loginType to 48; the Google account data
            // is read later from googleLoginManager.getAccountInfo() when retrying or registering.
            googleLogin(null);

            //统计事件 -- Google Sign In
            EventReporter.reportEvent("user_login_page", "google_login");
        });

        instagramLoginManager = InstagramLoginManager.getInstance();
        instagramLoginManager.init(this, instagramButton);
        instagramLoginManager.setClickListener(() -> {
            instagramLogin(null);

            //统计事件 -- instagram Sign In
            EventReporter.reportEvent("user_login_page", "instagram_login");
        });

        // Runs last because its Google and Instagram branches call startSignIn and startLogin on
        // managers initialized just above.
        handleLaunchLogin();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void handleLaunchLogin(){
        // The extras are tested in a fixed order and only the first match runs. For example, an
        // intent carrying "WeChatLogin" while WeChat is not installed returns here with no login,
        // no report and no removeFromTask, so the page stays open.
        if (TextUtils.equals(getIntent().getStringExtra(AppUtil.wechatLoginType), WECHAT_LOGIN)){
            if(!AppUtil.checkWechatInstalled(this)) {
                return;
            }
            this.WeChatLogin(null);
            //统计WeChat登录人数
            EventReporter.reportPage(this, "68", "6801");

            removeFromTask();
        } else if (TextUtils.equals(getIntent().getStringExtra(AppUtil.qqLoginType), QQ_LOGIN)) {
            qqLoginButtonClick(null);

            //统计QQ登录人数
            EventReporter.reportPage(this, "68", "6802");
            removeFromTask();
        } else if (TextUtils.equals(getIntent().getStringExtra(AppUtil.facebookLoginType), FACEBOOK_LOGIN)) {
            this.facebookLogin(null);
            removeFromTask();
        } else if (TextUtils.equals(getIntent().getStringExtra(AppUtil.googleLoginType), GOOGLE_LOGIN)) {
            googleLoginManager.startSignIn();
            removeFromTask();
        } else if (TextUtils.equals(getIntent().getStringExtra(AppUtil.instagramLoginType), INSTAGRAM_LOGIN)) {
            instagramLoginManager.startLogin();
            removeFromTask();
        }
    }

    private void initViews() {
        // Creating the dialog here ensures handleWechatResult finds a non-null dialog when it sets
        // the authorizing message.
        ensureLoadingDialog();
        bgContainer = findViewById(R.id.kk_user_login_bg_cotainer);
        // 初始化登录按钮点击事件
        findViewById(R.id.kk_user_login_facebook).setOnClickListener(this);
        findViewById(R.id.kk_user_login_phone).setOnClickListener(this);
        findViewById(R.id.kk_user_login_kk).setOnClickListener(this);

        googleButton = findViewById(R.id.kk_user_login_google);
        twitterButton = findViewById(R.id.kk_user_login_twitter);
        instagramButton = findViewById(R.id.kk_user_login_instagram);
        otherTypeLayout = findViewById(R.id.kk_user_login_other_type);
        otherAccountView = findViewById(R.id.kk_user_login_other_account);
        agreementView = findViewById(R.id.kk_user_login_agreement_view);

        otherAccountView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The switch is one way: the link hides itself and the extra login layout stays visible
        // for the rest of the page's life.
        otherAccountView.setOnClickListener(v -> {
            otherAccountView.setVisibility(View.GONE);
            otherTypeLayout.setVisibility(View.VISIBLE);
            EventReporter.reportEvent("user_login_page", "other_account");
        });
        // The agreement text is the use_agree string, a 5 dp gap, and the agreement name. The
        // click span forwards to agreementClickListener and draws underlined text in the kk_003932
        // colour.
        SpanUtils spanUtils = SpanUtils.with(agreementView);
        spanUtils.append(getString(R.string.use_agree));
        spanUtils.appendSpace(AppUtil.dpToPx(5.0F));
        spanUtils.append(getString(R.string.kk_meshow_agreement));;
        spanUtils.setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                agreementClickListener.onClick(widget);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(com.galmeto.bangim.R.color.kk_003932));
            }
        });
        // create() builds the span text and applies it to agreementView; until this call the
        // appended parts are not shown.
        spanUtils.create();
    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    private View.OnClickListener agreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Logger.debug("clickOnAgreement", "clickOnAgreement .. .");
            // Opens the agreement URL in a web page titled with kk_meshow_agreement_title, then
            // reports terms_of_use_clk under user_login_page.
            String url = ServerUrl.USER_LOGIN_AGREEMENT.getUrl();
            AppUtil.identityString(url);
            AppUtil.identityString(url);
            RoomTextUtil.openWebPage(UserLogin.this,
                    UserLogin.this.getString(R.string.kk_meshow_agreement_title),
                    url);

            if (TextUtils.equals(getIntent().getStringExtra(LOGIN_FROM), LoadingNew.class.getSimpleName())) {
                EventReporter.reportPage(UserLogin.this, "user_login_page", "terms_of_use_clk");
            } else {
                EventReporter.reportPage(UserLogin.this, "user_login_page", "terms_of_use_clk");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 处理 WeChat 登录相关结果
     *
     * @param message the event message
     */
    private void handleWechatResult(final AppMessage message) {
        // Reached only for messages that no branch of onMessage matched. Type 2110 carries the
        // WeChat SDK SendAuth.Resp: errCode 0 sends its code to HttpManager.weChatLogin and shows
        // loading. Type 2108 carries a MessageWithText: return code 0 copies uid, access token,
        // phone and token into the WeChat helper and calls login(), while any other code closes
        // loading and shows the authorization failure toast.
        int fromRequestType = message.getMessageType();
        switch (fromRequestType) {
            case 2108: {
                if (message.getReturnCode() == 0) {
                    // 获取微信信息成功
                    if (message.getData() != null) {
                        // Drops the data when the WeChat helper has been released, for example
                        // after another login route called releaseLoginHelpers, so a late result
                        // cannot start a WeChat login.
                        if (wechatLoginHelper == null || wechatLoginHelper.getLoginInfo() == null) return;
                        MessageWithText tempBaseUser = (MessageWithText) message.getData();
                        wechatLoginHelper.getLoginInfo().uid = tempBaseUser.uid;
                        wechatLoginHelper.getLoginInfo().accessToken = tempBaseUser.accessToken;
                        wechatLoginHelper.getLoginInfo().phone = tempBaseUser.phone;
                        wechatLoginHelper.getLoginInfo().token = tempBaseUser.token;
                        wechatLoginHelper.login();
                    }
                } else {
                    dismissLoading();
                    AppUtil.showToastResId(R.string.wechat_login_authorize_failure);
                }
                break;
            }
            case 2110: {
                // A 2110 message with no data, or with a non-zero errCode, does nothing: no toast
                // is shown and the loading dialog is left as it is.
                if (message.getData() == null) return;
                SendAuth.Resp rp = (SendAuth.Resp) message.getData();
                switch (rp.errCode) {
                    case 0: {
                        HttpManager.getInstance().weChatLogin(rp.code);
                        Logger.debug("UserLogin", "===051818 WECHAT_REQUEST_TOKEN rp.code received");
                        if (loadingDialog != null) {
                            loadingDialog.setMessage(getString(R.string.wechat_login_authorize_loading));
                            showLoading();
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 解析 Facebook 返回的用户个人信息
     *
     * @param obj the object returned by Facebook
     * @return 解析后的信息
     */
    private String parseFacebookProfile(JSONObject obj) {
        // Joins every id in ids_for_business.data with commas; entries "11" and "22" give "11,22",
        // and an empty array gives "". Birthday and email are stored in LocalSettings, and
        // optString stores "" when a field is absent. If ids_for_business or an id is missing, the
        // JSONException returns "" before birthday and email are saved.
        StringBuilder builder = new StringBuilder();
        try {
            JSONArray data = obj.getJSONObject("ids_for_business").getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                builder.append(((JSONObject) data.get(i)).getString("id"));
                if (i + 1 < data.length()) {
                    builder.append(",");
                }
            }
            String birthday = obj.optString("birthday");
            String email = obj.optString("email");
            LocalSettings.getInstance().setBirthday(birthday);
            LocalSettings.getInstance().setEmail(email);
        } catch (JSONException jsonException) {
            return "";
        }
        return builder.toString();
    }

    private void removeFromTask() {
        // 延时将本页面从任务栈中移除
        new Handler().postDelayed(() -> {
            Logger.info("UserLogin", "-----> remove this from task");
            KKCommonApplication.getInstance().removeActivity(UserLogin.class.getSimpleName());
            pendingFinish = true;
        }, 100L);
    }

    private void trackLoginResult(int loginType, boolean regFlag) {
        // regFlag true reports login_success and false reports login_new_user, each tagged with
        // the route name OpenPlatform.nameOf gives for loginType; onMessage passes false just
        // before opening registration.
        String account = OpenPlatform.nameOf(loginType);
        if (regFlag) {
            EventReporter.reportEventValue("user_login_page", "login_success", account);
        } else {
            EventReporter.reportEventValue("user_login_page", "login_new_user", account);
        }
    }

    private void trackIdLoginResult(boolean success, String errorCode) {
        // Success reports idlogin_success; failure reports idlogin_failed with the error code text
        // as its value.
        if (success) {
            EventReporter.reportEvent("user_login_page", "idlogin_success");
        } else {
            EventReporter.reportEventValue("user_login_page", "idlogin_failed", errorCode);
        }
    }

    @Override
    public void onMessage(AppMessage msg) {
        Logger.info("UserLogin", "onMsg->" + msg.getMessageType());
        // Types 40000021 and 10001013 are handled whatever loginType is. Type 40000022 is handled
        // only when loginType is one of the listed ids, which include 0. A message that matches
        // none of the branches below goes to handleWechatResult.
        if (40000021 == msg.getMessageType()
                || 10001013 == msg.getMessageType()
                || (40000022 == msg.getMessageType()
                    && (loginType == 0 || loginType == 2 || loginType == 1 || loginType == 45 || loginType == 48
                        || loginType == 20 || loginType == 49 || loginType == 50 || loginType == 23))) {
            long rc = msg.getReturnCode();
            // On success, 40000021 is reported as an id login and any other type as a route login.
            // The page then opens MainActivity with Fragment set to live and finishes.
            if (rc == 0) {
                // 统计登录成功
                if (40000021 == msg.getMessageType()) {
                    trackIdLoginResult(true, "");
                } else {
                    trackLoginResult(loginType, true);
                }

                dismissLoading();
                AppUtil.showToastResId(R.string.kk_room_http_login_success);
                Intent intent = new Intent(UserLogin.this, MainActivity.class);
                intent.putExtra("Fragment","live");
                startActivity(intent);
                finish();
            } else {
                Logger.error("UserLogin", "login failed->" + rc);
                // Code 1070103 with loginType 0 only shows the id/password toast. With any other
                // route it reports and opens registration: a Facebook login (45) gets
                // trackLoginResult(45, false), which reports login_new_user, and then
                // OpenPlatformRegister receives facebookLoginHelper.
                if (rc == 1070103) {
                    if (loginType == 0) {
                        dismissLoading();
                        if (lastErrorCode == -3) {
                            AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_id_pwd_wrong));
                        } else if (lastErrorCode == -4) {
                            AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_id_pwd_wrong));
                        } else
                            AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_id_pwd_wrong));

                    } else {
                        // 统计登录失败/去注册
                        if (40000021 == msg.getMessageType()) {
                            trackIdLoginResult(false, "" + rc);
                        } else {
                            trackLoginResult(loginType, false);
                        }
                        startOpenPlatformRegister();
                    }

                } else if ((rc == 1130110) && (loginType > 0)) {
                    loginType = 0;
                    dismissLoading();
                    AppUtil.showErrorMessage(this, ErrorCodes.getErrorMessage(rc));

                    // 统计登录失败/freeze
                    EventReporter.reportEventValue("user_login_page", "manual_login_failed", ErrorCodes.getErrorMessage(rc));
                } else {
                    dismissLoading();
                    // When this page is not the top activity, the loading dialog is closed and no
                    // message or dialog is shown.
                    if (!AppUtil.isTopActivity(this)) {
                        return;
                    }
                    String message = ErrorCodes.getErrorMessage(rc);
                    // An unknown code maps to the generic kk_error_unknow text, which is replaced
                    // by the server-return text; for example, an unmapped rc is logged and the
                    // user sees kk_error_server_rc.
                    if (getString(com.galmeto.bangim.R.string.kk_error_unknow).equals(message)) {
                        Logger.error("UserLogin", "login error=" + rc);
                        message = getString(com.galmeto.bangim.R.string.kk_error_server_rc);
                    }

                    // 统计登录失败/其它(服务器返回错误等)
                    EventReporter.reportEventValue("user_login_page", "manual_login_failed", message);
                    // The dialog cannot be dismissed by back or an outside tap, so only Retry or
                    // Cancel closes it.
                    final DialogBuilder builder = new DialogBuilder(this);
                    builder.setTitle(com.lxj.xpopup.R.string.app_name);
                    builder.setMessage(message);
                    builder.setPositiveButton(com.galmeto.bangim.R.string.kk_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Loading is shown only for the routes whose retry resends something:
                            // WeChat calls login() again, Facebook submitLoginInfo(), and Google
                            // and Instagram requestLogin() on their account info. Routes 1, 2, 23
                            // and 49 close the dialog without resending.
                            if (loginType == 20 || loginType == 45 || loginType == 48 || loginType == 50) {
                                showLoading();
                            }
                            if (loginType == 2) {

                            } else if (loginType == 1) {

                            } else if (loginType == 20) {
                                wechatLoginHelper.login();
                            } else if (loginType == 23) {

                            } else if (loginType == 45) {
                                facebookLoginHelper.submitLoginInfo();
                            } else if (loginType == 48) {
                                googleLoginManager.getAccountInfo().requestLogin();
                            } else if (loginType == 49) {

                            } else if (loginType == 50) {
                                instagramLoginManager.getAccountInfo().requestLogin();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.kk_Cancel_, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create();
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        } else if (40000016 == msg.getMessageType()) {
            // 游客登录: 返回的参数为 userId
            if (msg.getReturnCode() == 0) {
                // The guest result carries the user id as a string parameter, and only a positive
                // id continues.
                long userId = Long.parseLong(msg.getStrHParam());
                if (userId <= 0) {
                    Logger.error("UserLogin", "get userId error=" + userId);
                } else {
                    Logger.info("UserLogin", "get userId =" + userId);
                    // Device info is sent only when LocalSettings reports it has not been sent
                    // yet; the guest login request follows either way.
                    if (!LocalSettings.getInstance().isDeviceInfoSent()) {
                        Logger.info("UserLogin", "sendDeviceInfo HTTP_GET_MOBILE_GUEST_USER");
                        HttpManager.getInstance().sendDeviceInfo(DeviceInfo.getInstance());
                    }
                    Logger.info("UserLogin", "GuestLogin (AainActivity)");
                    HttpManager.getInstance().getQuestLogin();
                }
            } else {
                Logger.error("UserLogin", "error tag=40000016,return =" + msg.getReturnCode());
            }
        } else if (10090 == msg.getMessageType()) {
            // 显示 Loading
            showLoading();
        } else {
            handleWechatResult(msg);
        }
    }

    public void UserRegisterClick(View view) {
        // Opens the same PhoneLoginActivity as phoneLoginButtonClick, passing LOGIN_FROM on so the
        // next screen can report with the same origin.
        Intent userid = new Intent(this, PhoneLoginActivity.class);
        userid.putExtra(LOGIN_FROM, getIntent().getStringExtra(LOGIN_FROM));
        startActivity(userid);
    }

    public void kkLoginButtonClick(View view) {
        startActivity(new Intent(this, AccountLoginActivity.class));
    }

    public void qqLoginButtonClick(View view) {
        // Only releases helpers and records route 1; no helper is created, so a retry or
        // registration for this route carries no login data.
        releaseLoginHelpers();
        loginType = 1;
    }

    public void phoneLoginButtonClick(View view) {
        Intent userid = new Intent(this, PhoneLoginActivity.class);
        userid.putExtra(LOGIN_FROM, getIntent().getStringExtra(LOGIN_FROM));
        startActivity(userid);
    }

    public void microbloggingButtonClick(View view) {
        // The order against releaseLoginHelpers does not matter, because that method never reads
        // loginType.
        loginType = 2;
        releaseLoginHelpers();
    }

    public void alipayLoginButtonClick(View view) {
    }

    public void facebookLogin(View view) {
        // Loading is shown before the SDK screen opens; the callbacks in initFacebookLogin and
        // requestFacebookProfile close it on cancel, error or a failed profile fetch. The new
        // helper is filled and submitted once the profile arrives.
        showLoading();

        releaseLoginHelpers();
        loginType = 45;
        facebookLoginHelper = new OpenPlatformLoginInfo();
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    public void twitterLogin(View view) {
        // Only records route 49; onMessage then accepts 40000022 results for it.
        releaseLoginHelpers();
        loginType = 49;
    }

    public void googleLogin(View view) {
        releaseLoginHelpers();
        loginType = 48;
    }

    public void instagramLogin(View view) {
        releaseLoginHelpers();
        loginType = 50;
    }

    public void moreLoginButtonClick(View view) {
    }

    public void showLoading() {
        // Creates the dialog lazily, with the logining message, so this works even if no dialog
        // exists yet.
        ensureLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void onResult2(ResponseParser res) {
        // A response of type -65528 or -65501 closes this page, unless removeFromTask has already
        // flagged it, in which case onResume does the closing.
        if (res.getType() == -65528 || res.getType() == -65501) {
            if (!pendingFinish) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("UserLogin", "requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Fb
        if (callbackManager != null) {
            // Every result goes to the Facebook callback manager, but only the REQUEST_SIGN_IN
            // code reaches the Google manager, with null as its last argument.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Google
        if (requestCode == GoogleLoginManager.REQUEST_SIGN_IN) {
            if (googleLoginManager != null) {
                googleLoginManager.onActivityResult(requestCode, resultCode, data, null);
            }
        }
    }

    /**
     * 处理 Facebook SDK 回调
     */
    private void initFacebookLogin() {
        // The callback is registered on the LoginManager singleton and stays attached until
        // onDestroy unregisters it. Success and a cancel that still has a current access token
        // both lead to requestFacebookProfile.
        callbackManager = com.facebook.CallbackManager.Factory.create();
        Logger.debug("UserLogin", "Facebook GraphApiVersion = " + com.facebook.FacebookSdk.getGraphApiVersion());
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {

            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                String token = loginResult.getAccessToken().getToken();
                Logger.debug("UserLogin", "facebook Login success");
                Logger.debug("UserLogin", "token received = " + !TextUtils.isEmpty(token));
                Logger.debug("UserLogin", "token userId = " + loginResult.getAccessToken().getUserId());
                requestFacebookProfile(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Logger.debug("UserLogin", "Login cancel");
                dismissLoading();
                // A cancel with AccessToken.getCurrentAccessToken() non-null still goes on to the profile request,
                // like a success. Only a null result counts as a cancelled login.
                if (AccessToken.getCurrentAccessToken() == null) {
                    AppUtil.showToastResId(R.string.cancel_login);
                    // 统计登录失败/cancel
                    EventReporter.reportEventValue("user_login_page", "manual_login_failed", getString(R.string.cancel_login));
                } else {
                    requestFacebookProfile(AccessToken.getCurrentAccessToken().getToken());
                }
            }

            @Override
            public void onError(FacebookException error) {
                // An SDK error closes loading, shows the connect-error toast and reports the error
                // text as a manual login failure.
                Logger.debug("UserLogin", "Login error e = " + error.toString());
                dismissLoading();
                AppUtil.showActivityToast(UserLogin.this, getString(com.galmeto.bangim.R.string.kk_facebook_connect_error));
                // 统计登录失败/token错误
                EventReporter.reportEventValue("user_login_page", "manual_login_failed", getString(com.galmeto.bangim.R.string.kk_facebook_login_error) + " error = " + error.toString());
            }
        });
    }

    /**
     * 请求 Facebook 获取用户个人信息
     *
     * @param token 获取成功后得到的 token 字符串
     */
    private void requestFacebookProfile(String token) {
        // With AccessToken.getCurrentAccessToken() null, no Graph request is made and the failure is shown at once.
        if (AccessToken.getCurrentAccessToken() == null) {
            dismissLoading();
            // 获取 Facebook 账号信息失败
            AppUtil.showToastMessage(getString(R.string.kk_facebook_get_uuid_error));
            return;
        }
        // An async Graph "me" request. A non-null JSON object is parsed, and the helper gets the
        // Facebook user id as uid, the joined business ids as both nickname and phone, and the
        // current token, and is then submitted. A null object closes loading and reports the
        // failure.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                (obj, response) -> {
                    if (obj != null) {
                        Logger.debug("UserLogin", "obj = " + String.valueOf(obj));
                        String profile = parseFacebookProfile(obj);
                        String userId = AccessToken.getCurrentAccessToken().getUserId();
                        if (facebookLoginHelper != null) {
                            facebookLoginHelper.loginInfo.uid = userId;
                            facebookLoginHelper.loginInfo.nickname = profile;
                            facebookLoginHelper.loginInfo.phone = profile;
                            facebookLoginHelper.loginInfo.token = AccessToken.getCurrentAccessToken().getToken();
                            facebookLoginHelper.submitLoginInfo();
                        }
                    } else {
                        dismissLoading();
                        AppUtil.showToastMessage(getString(R.string.kk_facebook_get_uuid_error));
                        // 统计登录失败
                        EventReporter.reportEventValue("user_login_page", "manual_login_failed", getString(R.string.kk_facebook_get_uuid_error));
                    }
                });
        Bundle parameters = new Bundle();
        // parseFacebookProfile reads only ids_for_business, birthday and email from these fields.
        parameters.putString("fields", "ids_for_business,birthday,email,id,name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void dismissLoading() {
        // Does nothing when the dialog was never created or is already hidden, so it can be called
        // on every error path.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void startOpenPlatformRegister() {
        // Google and Instagram pass their managers' account info as "loginer"; WeChat and Facebook
        // pass their helpers. Routes 1, 2 and 49 start the screen without "loginer". finish() then
        // removes this page from the back stack.
        Intent igp = new Intent(this, OpenPlatformRegister.class);
        igp.putExtra(LOGIN_FROM, getIntent().getStringExtra(LOGIN_FROM));
        igp.putExtra("Fragment","live");
        switch (loginType) {
            case 20:
                igp.putExtra("loginer", wechatLoginHelper);
                break;
            case 45:
                igp.putExtra("loginer", facebookLoginHelper);
                break;
            case 48:
                igp.putExtra("loginer", googleLoginManager.getAccountInfo());
                break;
            case 50:
                igp.putExtra("loginer", instagramLoginManager.getAccountInfo());
                break;
        }
        startActivity(igp);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: video and background views first, then both event registrations, so no
        // message reaches onMessage while helpers and managers are released below.
        NullSafe.ifPresent(videoView, v -> {
            videoView.suspend();
            videoView.setOnCompletionListener(null);
            videoView.setOnPreparedListener(null);
            videoView = null;
        });
        NullSafe.ifPresent(bgContainer, b -> b.removeAllViews());
        NullSafe.ifPresent(loginSession, l -> {
            EventManager.getInstance().unregister(loginSession);
            loginSession = null;
        });
        NullSafe.ifPresent(thirdPartySession, l -> {
            CallbackManager.getInstance().unregister(thirdPartySession);
            thirdPartySession = null;
        });
        // The dialog and popup are dismissed and cleared only while AppUtil.isActivityAlive
        // reports the activity alive; otherwise the fields keep their references.
        NullSafe.ifPresent(loadingDialog, ld -> {
            if (AppUtil.isActivityAlive(this)) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        });
        releaseLoginHelpers();
        NullSafe.ifPresent(popupWindow, pw -> {
            if (AppUtil.isActivityAlive(this)) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        NullSafe.ifPresent(dataHelper, d -> {
            dataHelper.release();
            dataHelper = null;
        });
        NullSafe.ifPresent(callbackManager, c -> {
            // LoginManager is a singleton, so unregistering drops its callback, which refers to
            // this activity.
            com.facebook.login.LoginManager.getInstance().unregisterCallback(callbackManager);
            callbackManager = null;
        });
        NullSafe.ifPresent(googleLoginManager, m -> {
            m.disconnect();
            m.release();
        });
        NullSafe.ifPresent(instagramLoginManager, m -> {
            m.release();
            instagramLoginManager = null;
        });
    }

    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getString(com.galmeto.bangim.R.string.kk_logining));
        }
    }

    public void releaseLoginHelpers() {
        // Destroys and clears each helper that exists; calling it with no helpers does nothing,
        // which is why every login route and onDestroy can call it unconditionally.
        NullSafe.ifPresent(wechatLoginHelper, show -> {
            wechatLoginHelper.destroy();
            wechatLoginHelper = null;
        });
        NullSafe.ifPresent(facebookLoginHelper, show -> {
            facebookLoginHelper.destroy();
            facebookLoginHelper = null;
        });
    }

    public void WeChatLogin(View view) {
        // Without WeChat installed, this returns with the current helper and loginType unchanged.
        // Otherwise it creates a fresh WeChatLoginInfo, which handleWechatResult fills from a 2108
        // message.
        if (!AppUtil.checkWechatInstalled(this))
            return;
        releaseLoginHelpers();
        wechatLoginHelper = new WeChatLoginInfo();
        loginType = 20;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // 音频服务改用 Application Context 获取
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                // Only the "audio" service is taken from the application context, so the
                // AudioManager handed to views such as the VideoView is tied to the application
                // rather than this activity. Every other service name goes through the normal
                // lookup.
                if ("audio".equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Navigation or login runs before the report; an id other than these three reaches only
        // the instrumentation calls.
        if (id == R.id.kk_user_login_facebook) {
            facebookLogin(v);
            EventReporter.reportEvent("user_login_page", "facebook_login");
        } else if (id == R.id.kk_user_login_phone) {
            phoneLoginButtonClick(v);

            if (TextUtils.equals(getIntent().getStringExtra(LOGIN_FROM), LoadingNew.class.getSimpleName())) {
                EventReporter.reportPage(this, "61", "6105");
            } else {
                EventReporter.reportPage(this, "62", "6205");
            }
        } else if (id == R.id.kk_user_login_kk) {
            kkLoginButtonClick(v);

            if (TextUtils.equals(getIntent().getStringExtra(LOGIN_FROM), LoadingNew.class.getSimpleName())) {
                EventReporter.reportPage(this, "63", "6306");
            } else {
                EventReporter.reportPage(this, "64", "6406");
            }
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, UserLogin.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. With lastBackPressTime 0, a press at 10000 shows the
        // toast and stores 10000; a press at 11500 differs by 1500, so it exits the app; a press
        // at 12500 instead differs by 2500 and shows the toast again.
        long curTime = System.currentTimeMillis();
        if (curTime - lastBackPressTime >= 2000) {// 如果在两秒之后，再按一次则退出
            AppUtil.showToastMessage(getString(R.string.quit_again_toast));
            lastBackPressTime = curTime;
        }else {// 再按一次就退出
            KKCommonApplication.getInstance().exitApp();
            finish();
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UserLogin.class.getName());
        Logger.info("UserLogin", "---> onResume");
        ActivityDelegate.pageName = null;
        if (null != videoView) {
            // Restarts the video at the position saved in onPause.
            videoView.seekTo(videoPosition);
            videoView.start();
        }
        // Completes a removeFromTask request: the page is finished on its first resume after the
        // flag was set.
        if (pendingFinish) {
            finish();
        }
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UserLogin.class.getName());
        super.onStart();
        if (null != googleLoginManager) {
            // Connects the Google manager on each start; the matching disconnect happens only in
            // onDestroy.
            googleLoginManager.connect();
        }
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug("UserLogin", "===1229  startuserlogin onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        Logger.info("UserLogin", "-----> onPause");
        if (null != videoView) {
            // The position is read before pause() so onResume can seek back to it.
            videoPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UserLogin.class.getName());
        super.onStop();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UserLogin.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

}
