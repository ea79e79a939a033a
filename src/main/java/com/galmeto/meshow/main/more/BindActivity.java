/*
 * Lets the signed-in user link and unlink Facebook, Google, Instagram, Twitter and phone accounts,
 * and open the password and guard-phone screens. Tapping an unlinked provider row starts that
 * provider's sign-in. The sign-in callback stores the account, broadcasts a message that turns the
 * row into a spinner, and calls HttpManager.bindAccountAll with the provider's type code. Tapping
 * a linked row opens a confirm dialog that calls unBindAccountAll. Server replies come back
 * through EventManager to onMessage, which updates the in-memory bound flags, LocalSettings and
 * the row widgets. refreshBindState redraws every row from stored settings on each resume. Type
 * codes 45, 48, 49 and 50 map to the Facebook, Google, Twitter and Instagram rows throughout.
 */
package com.galmeto.meshow.main.more;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.struct.BaseUser;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.account.phone.change.PhoneNumBindActivity;
import com.galmeto.meshow.account.phone.change.PhoneNumChangeActivity;
import com.galmeto.meshow.account.social.GoogleLoginManager;
import com.galmeto.meshow.account.social.InstagramLoginManager;
import com.galmeto.meshow.retrievepw.ForgotPassWordActivity;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.PageDataHolder;
import com.galmeto.meshow.room.struct.GiftTypeMessage48;
import com.galmeto.meshow.room.struct.GiftTypeMessage50;
import com.galmeto.meshow.room.struct.MessageWithText;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
@NBSInstrumented
public class BindActivity extends BaseActivity implements EventManager.Listener, View.OnClickListener {
    private static final String TAG = BindActivity.class.getSimpleName();
    /**
     * Handle returned by EventManager.register in onCreate; onDestroy passes it back to unregister
     * and then clears it.
     */
    private String listenerId;
    /**
     * Holder whose only use in this class is being cleared in onDestroy.
     */
    private PageDataHolder dataManager = new PageDataHolder();

    private ProgressBar facebookProgress;
    private LoadingDialog progressDialog;
    /**
     * In-memory bound flags that the click handlers and the canUnbind checks read.
     * refreshBindState and a successful bind reply set them to true; only a successful unbind
     * reply in onMessage sets them back to false.
     */
    private boolean facebookBound;
    private boolean googleBound;
    private boolean instagramBound;
    private boolean twitterBound;
    private TextView facebookText;
    private LinearLayout facebookLayout;
    private LinearLayout phoneLayout;
    private TextView guardText;
    private LinearLayout googleLayout;
    private TextView googleText;
    private TextView twitterText;
    private LinearLayout twitterLayout;
    private ProgressBar googleProgress;
    private TextView instagramText;
    private ProgressBar instagramProgress;
    private LinearLayout instagramLayout;
    /**
     * Created over the root view in initViews; each provider click handler returns early while it
     * is showing, so initViews must run before any click can arrive.
     */
    private PopupLayer popupHelper;
    /**
     * Count of outstanding bind-state replies. Each reply of type 10001043 or 10005001 decrements
     * it, and when it reaches zero or below it is clamped to 0 and the progress dialog is
     * dismissed.
     */
    private int pendingRequests;
    private ProgressBar twitterProgress;
    private GoogleLoginManager googleHelper;
    private InstagramLoginManager instagramHelper;
    private View passwordLayout;
    private TextView phoneText;
    private TextView phoneStatusText;
    private TextView phoneBindText;
    private ProgressBar phoneProgress;
    /**
     * Passed as an extra to PhoneNumActivity when the phone row is tapped and a guard phone
     * exists.
     */
    private boolean isPhoneBind = false;
    /**
     * Reloaded from the current user by refreshBindState. When it is null or empty, the guard row
     * is hidden and a tap on the phone row goes to onPhoneIdentify instead of PhoneNumActivity.
     */
    private String guardPhone;
    /**
     * Gates onPhoneIdentify: while it is true, that method opens nothing. It is also passed as an
     * extra to PhoneNumActivity.
     */
    private boolean isPhoneIdentify = false;
    /**
     * Created in initFacebookLogin. onActivityResult forwards every result to it so that the
     * LoginManager callback registered there can fire.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Google sign-in result handler, handed to googleHelper.onActivityResult rather than
     * registered with the helper. A non-null account has its uuid and token saved, a 100892
     * message dispatched, and its openId bound with type 48. A null account shows the uuid error
     * toast.
     */
    private GoogleLoginManager.SignInCallback googleLoginListener = new GoogleLoginManager.SignInCallback() {
        @Override
        public void onSignIn(GiftTypeMessage48 account) {
            if (account != null) {
                Logger.logInfo(TAG, "obj = " + account.toString());
                String uuid = account.uuid;
                String token = account.token;
                CommonSetting.getInstance().saveGoogleAccount(uuid, token);
                // Dispatched before the bind request so onMessage shows the Google spinner while
                // the request is in flight; the 10001009 reply hides it again.
                EventManager.getInstance().dispatch(new AppMessage(100892, 0L, 0, null, null, null));
                String openId = account.openId;
                HttpManager.getInstance().bindAccountAll(openId, 48);
            } else {
                AppUtil.showToastText(BindActivity.this, getString(R.string.kk_facebook_get_uuid_error));
            }
        }
    };

    /**
     * The sign-in result does not come back here; it arrives in onActivityResult under
     * GoogleLoginManager.REQUEST_SIGN_IN.
     */
    private void startGoogleBind() {
        googleHelper.startSignIn();
    }

    /**
     * Return codes 1100102 and 1100103 get the more specific unbind-failed message; any other
     * failing code gets the generic one.
     */
    private void showUnbindError(AppMessage msg) {
        if (msg.getReturnCode() == 1100102L || msg.getReturnCode() == 1100103L) {
            AppUtil.showToastByResId(this, com.galmeto.bangim.R.string.more_count_un_bind_failed_un);
        } else {
            AppUtil.showToastByResId(this, com.galmeto.bangim.R.string.more_count_un_bind_failed);
        }
    }

    /**
     * Registers a login callback on the LoginManager obtained through getInstance.
     * unregisterFacebookCallback in onDestroy removes it again. Success moves on to a Graph
     * profile request before any bind call, cancel shows a toast, and an error shows an alert.
     */
    private void initFacebookLogin() {
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        Logger.logInfo(TAG, "facebook Login success");
                        Logger.logInfo(TAG, "token userId = " + result.getAccessToken().getUserId());
                        // Binding waits until the profile fields come back, because the bind
                        // request needs the profile id and the stored business ids.
                        fetchFacebookProfile(result.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        Logger.logInfo(TAG, "Login cancel");
                        AppUtil.showToastResId(R.string.cancel_login);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        AppUtil.showAlertMessage(BindActivity.this, getString(com.galmeto.bangim.R.string.kk_facebook_connect_error));
                    }
                });
    }

    /**
     * Initialises the Google helper with this activity and no listener. The sign-in outcome is
     * delivered through onActivityResult using googleLoginListener.
     */
    private void initGoogleLogin() {
        googleHelper = GoogleLoginManager.getInstance();
        googleHelper.init(this, null);
    }

    /**
     * Unlike Google, the Instagram success listener is registered directly on the helper. The path
     * matches: save uuid and token, dispatch 100894 so the Instagram spinner shows, then bind the
     * openId with type 50. A null account shows the uuid error toast.
     */
    private void initInstagramLogin() {
        instagramHelper = InstagramLoginManager.getInstance();
        instagramHelper.init(this, null);
        instagramHelper.setLoginListener(new InstagramLoginManager.LoginSuccessListener() {
            @Override
            public void onLoginSuccess(GiftTypeMessage50 account) {
                if (account != null) {
                    Logger.logInfo(TAG, "obj = " + account.toString());
                    String uuid = account.uuid;
                    String token = account.token;
                    CommonSetting.getInstance().saveInstagramAccount(uuid, token);
                    EventManager.getInstance().dispatch(new AppMessage(100894, 0L, 0, null, null, null));
                    String openId = account.openId;
                    HttpManager.getInstance().bindAccountAll(openId, 50);
                } else {
                    AppUtil.showToastText(BindActivity.this, getString(R.string.kk_facebook_get_uuid_error));
                }
            }
        });
    }

    /**
     * Looks up the row widgets and wires this activity as the click listener for the phone,
     * provider, guard, password and phone-bind rows. It also builds popupHelper, which the
     * provider click handlers need.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.kk_title_text)).setText(com.galmeto.bangim.R.string.more_count_bind);
        ImageView backBtn = findViewById(com.galmeto.bangim.R.id.left_bt);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // finish only schedules the teardown, so the page event below is still reported.
                finish();
                EventReporter.reportPageEvent(BindActivity.this, "162", "98");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // INVISIBLE rather than GONE keeps the title bar layout balanced while hiding the right
        // button.
        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

        facebookText = (TextView) findViewById(R.id.kk_count_bind_facebook_tv);
        googleText = (TextView) findViewById(R.id.kk_count_bind_google_tv);
        twitterText = (TextView) findViewById(R.id.kk_count_bind_twitter_tv);
        instagramText = (TextView) findViewById(R.id.kk_count_bind_instagram_tv);
        facebookProgress = (ProgressBar) findViewById(R.id.kk_count_bind_facebook_pb);
        googleProgress = (ProgressBar) findViewById(R.id.kk_count_bind_google_pb);
        twitterProgress = (ProgressBar) findViewById(R.id.kk_count_bind_twitter_pb);
        instagramProgress = (ProgressBar) findViewById(R.id.kk_count_bind_instagram_pb);
        popupHelper = new PopupLayer(findViewById(com.galmeto.bangim.R.id.rootview));
        //phone identify
        phoneStatusText = (TextView) findViewById(R.id.kk_count_bind_phone_tv);
        phoneProgress = (ProgressBar) findViewById(R.id.kk_count_bind_phone_pb);
        phoneLayout = (LinearLayout) findViewById(R.id.kk_count_bind_phone_ll);
        phoneLayout.setOnClickListener(this);
        facebookLayout = (LinearLayout) findViewById(R.id.kk_count_bind_facebook_ll);
        facebookLayout.setOnClickListener(this);
        googleLayout = (LinearLayout) findViewById(R.id.kk_count_bind_google_ll);
        googleLayout.setOnClickListener(this);
        twitterLayout = (LinearLayout) findViewById(R.id.kk_count_bind_twitter_ll);
        twitterLayout.setOnClickListener(this);
        instagramLayout = (LinearLayout) findViewById(R.id.kk_count_bind_instagram_ll);
        instagramLayout.setOnClickListener(this);

        // This row is hidden by refreshBindState when there is no guard phone.
        findViewById(R.id.kk_count_bind_guard_ll).setOnClickListener(this);
        guardText = ((TextView) findViewById(R.id.kk_count_bind_guard_tv));

        passwordLayout = findViewById(R.id.kk_count_bind_password_ll);
        passwordLayout.setOnClickListener(this);

        phoneText = (TextView) findViewById(R.id.kk_account_bind_phone_text);
        phoneBindText = (TextView) findViewById(R.id.kk_count_bind_phone);
        // A separate phone row from kk_count_bind_phone_ll. A tap opens either the bind screen or
        // the change screen, depending on whether CommonSetting holds a phone number.
        findViewById(R.id.kk_account_bind_phone_layout).setOnClickListener(this);
    }

    /**
     * The null check matters because onDestroy releases the helper and nulls this field.
     */
    private void startInstagramBind() {
        if (instagramHelper != null) {
            instagramHelper.startLogin();
        }
    }

    /**
     * Checks run in this order: ignore the tap while a popup shows, require a network, then start
     * sign-in when unbound. When already bound, it opens the unlink dialog only if canUnbindGoogle
     * allows it; otherwise it shows the cannot-unbind toast.
     */
    private void onGoogleBind(View v) {
        if (popupHelper.isShowing()) {
            return;
        }
        // A network type above 0 counts as connected; 0 or below shows the no-network toast
        // instead.
        if (AppUtil.getNetworkType(BindActivity.this) > 0) {
            if (!googleBound) {
                startGoogleBind();

            } else {
                if (canUnbindGoogle()) {
                    showUnbindDialog(48);
                } else {
                    AppUtil.showToastResId(com.galmeto.bangim.R.string.more_count_un_bind_failed_un);
                }
            }
        } else {
            AppUtil.showToastResId(R.string.kk_error_no_network);
        }
    }

    /**
     * Same gating as onGoogleBind, using the Instagram flag, canUnbindInstagram and type 50.
     */
    private void onInstagramBind(View v) {
        if (popupHelper.isShowing()) {
            return;
        }
        if (AppUtil.getNetworkType(BindActivity.this) > 0) {
            if (!instagramBound) {
                startInstagramBind();

            } else {
                if (canUnbindInstagram()) {
                    showUnbindDialog(50);
                } else {
                    AppUtil.showToastResId(com.galmeto.bangim.R.string.more_count_un_bind_failed_un);
                }

            }
        } else {
            AppUtil.showToastResId(R.string.kk_error_no_network);
        }
    }

    /**
     * Joins the id of each entry in ids_for_business.data with commas: entries "111" and "222"
     * give "111,222", and one entry gives no comma. It also stores the response's birthday and
     * email in LocalSettings. optString yields an empty string when a field is absent.
     */
    private String parseBusinessIds(JSONObject obj) {
        StringBuilder buf = new StringBuilder();

        try {
            JSONArray jsonArray = obj.getJSONObject("ids_for_business").getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                buf.append((((JSONObject) jsonArray.get(i)).getString("id")));
                // The comma goes only between entries, so the result never ends with one.
                if (i + 1 < jsonArray.length()) {
                    buf.append(",");
                }
            }

            // These stores come after the loop, so a JSONException during the loop skips them as
            // well.
            String birthday = obj.optString("birthday");
            String email = obj.optString("email");

            LocalSettings.getInstance().setBirthday(birthday);
            LocalSettings.getInstance().setEmail(email);

        } catch (JSONException e) {
            // Thrown when ids_for_business, its data array or an entry's id is missing; the caller
            // then saves an empty business id string.
            return "";
        }

        return buf.toString();
    }


    @SuppressLint("ResourceAsColor")
    private void refreshBindState() {
        facebookProgress.setVisibility(View.INVISIBLE);
        facebookText.setVisibility(View.VISIBLE);
        googleProgress.setVisibility(View.INVISIBLE);
        googleText.setVisibility(View.VISIBLE);
        twitterProgress.setVisibility(View.INVISIBLE);
        twitterText.setVisibility(View.VISIBLE);
        instagramProgress.setVisibility(View.INVISIBLE);
        instagramText.setVisibility(View.VISIBLE);

        // The else branch only restyles the row and leaves facebookBound as it was; in this class
        // only a successful unbind reply clears the flag.
        if (LocalSettings.getInstance().isFacebookBound()) {
            facebookBound = true;
            ((ImageView) findViewById(R.id.kk_bind_fb_icon)).setImageResource(R.drawable.kk_bind_fb_icon);
            facebookText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind_is);
            facebookText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
            facebookText.setBackgroundResource(R.drawable.kk_account_bind_hollow_bg);
        } else {
            ((ImageView) findViewById(R.id.kk_bind_fb_icon)).setImageResource(R.drawable.kk_bind_un_fb_icon);
            facebookText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind);
            facebookText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
            facebookText.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_btn_circle_selector);
        }

        if (LocalSettings.getInstance().isGoogleBound()) {
            googleBound = true;
            ((ImageView) findViewById(R.id.kk_bind_google_icon)).setImageResource(R.drawable.kk_bind_google_icon);
            googleText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind_is);
            googleText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
            googleText.setBackgroundResource(R.drawable.kk_account_bind_hollow_bg);
        } else {
            ((ImageView) findViewById(R.id.kk_bind_google_icon)).setImageResource(R.drawable.kk_bind_un_google_icon);
            googleText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind);
            googleText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
            googleText.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_btn_circle_selector);

        }

        if (LocalSettings.getInstance().isTwitterBound()) {
            twitterBound = true;
            ((ImageView) findViewById(R.id.kk_bind_tw_icon)).setImageResource(R.drawable.kk_bind_tw_icon);
            twitterText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind_is);
            twitterText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
            twitterText.setBackgroundResource(R.drawable.kk_account_bind_hollow_bg);
        } else {
            ((ImageView) findViewById(R.id.kk_bind_tw_icon)).setImageResource(R.drawable.kk_bind_un_tw_icon);
            twitterText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind);
            twitterText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
            twitterText.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_btn_circle_selector);
        }

        if (LocalSettings.getInstance().isInstagramBound()) {
            instagramBound = true;
            ((ImageView) findViewById(R.id.kk_bind_ins_icon)).setImageResource(R.drawable.kk_bind_ins_icon);
            instagramText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind_is);
            instagramText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
            instagramText.setBackgroundResource(R.drawable.kk_account_bind_hollow_bg);
        } else {
            ((ImageView) findViewById(R.id.kk_bind_ins_icon)).setImageResource(R.drawable.kk_bind_un_ins_icon);
            instagramText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind);
            instagramText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
            instagramText.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_btn_circle_selector);
        }

        // phone identify
        phoneProgress.setVisibility(View.INVISIBLE);
        phoneStatusText.setVisibility(View.VISIBLE);
        // guard
        guardPhone = LocalSettings.getInstance().getCurrentUser() != null ? LocalSettings.getInstance().getCurrentUser().getGuardPhone() : null;
        if (!TextUtils.isEmpty(guardPhone)) {
            // Guard status 0 shows the orange is-guarded text; any other status shows the grey
            // none text.
            if (LocalSettings.getInstance().getCurrentUser().getGuardStatus() == 0) {
                guardText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_ff8400));
                guardText.setText(com.galmeto.bangim.R.string.kk_count_bind_guard_is);
            } else {
                guardText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_999999));
                guardText.setText(com.galmeto.bangim.R.string.kk_count_bind_guard_none);
            }
        } else {
            findViewById(R.id.kk_count_bind_guard_ll).setVisibility(View.GONE);
        }

        // The label changes only when isPasswordSet is false. A user with a password who is not a
        // third-party account sees the change-password title; everyone else sees the set-password
        // title.
        if (!LocalSettings.getInstance().isPasswordSet()) {
            Logger.logDebug(TAG, "godeye !!hasPassWord=" + LocalSettings.getInstance().hasPassword());
            if (LocalSettings.getInstance().hasPassword() && !LocalSettings.getInstance().isThirdPartyAccount()) {
                ((TextView) findViewById(R.id.kk_count_bind_guard_pwd_text)).setText(com.galmeto.bangim.R.string.kk_count_bind_password);
            } else {
                ((TextView) findViewById(R.id.kk_count_bind_guard_pwd_text)).setText(R.string.kk_main_set_pwd_dialog_title);
            }
        }
        // password
        if (EnvConfig.isTestMode) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else if (LocalSettings.getInstance().getLoginType() == -4
                || LocalSettings.getInstance().getLoginType() == 45
                || LocalSettings.getInstance().getLoginType() == 49
                || LocalSettings.getInstance().getLoginType() == 50
                || LocalSettings.getInstance().getLoginType() == 48) {
            passwordLayout.setVisibility(View.GONE);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
        }

        // A stored phone number is shown masked except for its last four digits. An empty one
        // hides that text and shows a bind button styled like an unlinked provider.
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNumber())) {
            phoneText.setVisibility(View.VISIBLE);
            phoneBindText.setVisibility(View.GONE);
            phoneText.setText(AppUtil.maskExceptLast4(CommonSetting.getInstance().getPhoneNumber()));
        } else {
            phoneText.setVisibility(View.GONE);
            phoneBindText.setVisibility(View.VISIBLE);
            phoneBindText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind);
            phoneBindText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
            phoneBindText.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_btn_circle_selector);
        }

    }

    /**
     * In test mode it returns true whenever it is called. Otherwise Facebook must be bound and at
     * least one other provider must be bound too, so the user keeps another linked provider:
     * Facebook plus Google gives true, Facebook alone gives false.
     */
    private boolean canUnbindFacebook() {
        if(EnvConfig.isTestMode){
            return true;
        }
        return (facebookBound && (instagramBound || twitterBound || googleBound));
    }

    private boolean canUnbindGoogle() {
        // Same rule as Facebook but without the test-mode shortcut: Google plus any other bound
        // provider is required.
        return (googleBound && (twitterBound || instagramBound || facebookBound));
    }

    private boolean canUnbindInstagram() {
        return (instagramBound && (facebookBound || twitterBound || googleBound));
    }

    /**
     * Local cleanup that runs after the server confirms a Facebook unlink. The blocked list holds
     * -1, 1, 2, 20 and the other providers' codes, but not 45. Otherwise the stored Facebook
     * account is passed to LocalSettings.unbindAccount with type 45, and a null account only logs
     * a warning.
     */
    private void unbindFacebook() {
        int loginType = LocalSettings.getInstance().getBindType();
        if (loginType == -1
                || loginType == 1
                || loginType == 2
                || loginType == 48
                || loginType == 50
                || loginType == 49
                || loginType == 20) {
            // Not allowed unbind.
            return;
        }

        String account = LocalSettings.getInstance().getFacebookAccount();

        if (account != null) {
            LocalSettings.getInstance().unbindAccount(account, 45);
        } else {
            Logger.logWarning(TAG, "just one usable account unbind....");
        }
    }

    /**
     * Same pattern as unbindFacebook for Google: the blocked list leaves out 48, and the unbind
     * uses type 48.
     */
    private void unbindGoogle() {
        int loginType = LocalSettings.getInstance().getBindType();
        if (loginType == -1
                || loginType == 1
                || loginType == 2
                || loginType == 45
                || loginType == 50
                || loginType == 49
                || loginType == 20) {
            // Not allowed unbind.
            return;
        }

        String account = LocalSettings.getInstance().getGoogleAccount();

        if (account != null) {
            LocalSettings.getInstance().unbindAccount(account, 48);
        } else {
            Logger.logWarning(TAG, "just one usable account unbind....");
        }
    }

    /**
     * Same pattern for Instagram: the blocked list leaves out 50, and the unbind uses type 50.
     */
    private void unbindInstagram() {
        int loginType = LocalSettings.getInstance().getBindType();
        if (loginType == -1
                || loginType == 1
                || loginType == 2
                || loginType == 45
                || loginType == 49
                || loginType == 48
                || loginType == 20) {
            // Not allowed unbind.
            return;
        }

        String account = LocalSettings.getInstance().getInstagramAccount();

        if (account != null) {
            LocalSettings.getInstance().unbindAccount(account, 50);
        } else {
            Logger.logWarning(TAG, "just one usable account unbind....");
        }
    }

    /**
     * Same pattern for Twitter: the blocked list leaves out 49, and the unbind uses type 49.
     */
    private void unbindTwitter() {
        int loginType = LocalSettings.getInstance().getBindType();
        if (loginType == -1
                || loginType == 1
                || loginType == 2
                || loginType == 45
                || loginType == 50
                || loginType == 48
                || loginType == 20) {
            // Not allowed unbind.
            return;
        }
        String account = LocalSettings.getInstance().getTwitterAccount();
        if (account != null) {
            LocalSettings.getInstance().unbindAccount(account, 49);
        } else {
            Logger.logWarning(TAG, "just one usable account unbind....");
        }
    }

    private void unregisterFacebookCallback() {
        // Needed because the callback was registered on a LoginManager obtained through
        // getInstance; onDestroy calls this.
        LoginManager.getInstance().unregisterCallback(facebookCallbackManager);
    }

    /**
     * 关闭进度弹框
     */
    private void dismissProgressDialog() {
        // Nulling the field after dismiss makes a repeat call do nothing. Any exception from
        // dismiss is caught and printed rather than thrown.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginFacebook() {
        // Requests the public_profile and email read permissions. The result comes back through
        // onActivityResult to facebookCallbackManager and then to the callback registered in
        // initFacebookLogin.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * 获取Facebook 用户信息
     */
    private void fetchFacebookProfile(String token) {
        // Builds a Graph "me" request with the current access token. The response is used only
        // when both the JSON object and the current Profile are non-null; otherwise the uuid error
        // toast shows.
        GraphRequest myGraphRequest = GraphRequest.newMeRequest(com.facebook.AccessToken.getCurrentAccessToken(),
                (JSONObject object, GraphResponse response) -> {
                    if (object != null && (Profile.getCurrentProfile() != null)) {
                        Logger.logInfo(TAG, "obj = " + (object instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) object) : object.toString()));
                        // business_id & birthday
                        String businessId = parseBusinessIds(object);
                        String uuid = com.facebook.AccessToken.getCurrentAccessToken().getUserId();
                        CommonSetting.getInstance().saveFacebookAccount(uuid, businessId);
                        // Makes onMessage show the Facebook spinner until the 10001009 bind reply
                        // arrives.
                        EventManager.getInstance().dispatch(new AppMessage(100891, 0L, 0, null, null, null));
                        // The profile value read through e() is sent as the open id with type 45.
                        String openId = Profile.getCurrentProfile().e();
                        HttpManager.getInstance().bindAccountAll(openId, 45);
                    } else {
                        AppUtil.showToastText(BindActivity.this, getString(R.string.kk_facebook_get_uuid_error));
                    }
                });
        Bundle parameters = new Bundle();
        // The requested fields must include ids_for_business, birthday and email for
        // parseBusinessIds to find them.
        parameters.putString("fields", "ids_for_business,birthday,email,id,name,link");
        myGraphRequest.setParameters(parameters);
        // Runs off the calling thread, so the callback above fires later, after this method has
        // returned.
        myGraphRequest.executeAsync();
    }

    /**
     * Central handler for EventManager messages. Token-expiry return codes 30001005 and 30001007
     * are checked first for every message type; they show the login-invalid dialog unless the
     * activity is finishing, then stop handling. Other messages go through the type switch, and
     * the spinner check after the switch handles the sign-in broadcasts.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onMessage(AppMessage msg) {
        if (msg.getReturnCode() == 30001005L || msg.getReturnCode() == 30001007L) {
            // token过期
            if (!isFinishing()) {
                AppUtil.showLoginInvalidDialog(BindActivity.this, getString(com.lxj.xpopup.R.string.app_name), getString(com.galmeto.bangim.R.string.kk_error_http_invalid_token), true);
            }
            return;
        }
        switch (msg.getMessageType()) {
            // WeChat login reply. On success it dispatches 100890 and binds the returned openId
            // with type 20. On failure it re-dispatches a 10001009 message carrying the error text
            // from ErrorCodes.
            case 2109:
                if (msg.getReturnCode() == 0L) {
                    BaseUser wechatLoginEntiy = (MessageWithText) msg.getData();
                    Logger.logDebug(TAG, "wechatLoginEntiy = " + wechatLoginEntiy.toString());
                    EventManager.getInstance().dispatch(new AppMessage(100890, 0L, 0, null, null, null));
                    String openId = wechatLoginEntiy.openId;
                    HttpManager.getInstance().bindAccountAll(openId, 20);
                } else {
                    EventManager.getInstance().dispatch(new AppMessage(10001009, -1L, -1, ErrorCodes.getErrorText(msg.getReturnCode()), null, null));
                }
                break;
            // Bind reply. The int parameter is the provider type and the string parameter is the
            // account id. The matching row's spinner is hidden first, whatever the outcome, so a
            // failed bind still restores the button.
            case 10001009:
                int type = msg.getIntLParam();
                String access_id = msg.getStrHParam();

                switch (type) {
                    case 48:
                        googleProgress.setVisibility(View.INVISIBLE);
                        googleText.setVisibility(View.VISIBLE);
                        break;
                    case 50:
                        instagramProgress.setVisibility(View.INVISIBLE);
                        instagramText.setVisibility(View.VISIBLE);
                        break;
                    case 49:
                        twitterProgress.setVisibility(View.INVISIBLE);
                        twitterText.setVisibility(View.VISIBLE);
                        break;
                    case 45:
                        facebookProgress.setVisibility(View.INVISIBLE);
                        facebookText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                if (msg.getReturnCode() == 0L) {
                    Logger.logInfo(TAG, "llll on bind account response + type = " + type);

                    switch (type) {
                        case 48:
                            // A null access id keeps any previously stored account id while the
                            // bound flag is still set.
                            if (access_id != null) {
                                LocalSettings.getInstance().setGoogleAccount(access_id);
                            }
                            googleBound = true;
                            LocalSettings.getInstance().setGoogleBound(true);
                            googleText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind_is);
                            // A successful bind here uses the kk_df2a8b text color, while
                            // refreshBindState draws bound rows in kk_333333.
                            googleText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_df2a8b));
                            googleText.setBackgroundResource(R.drawable.kk_account_bind_hollow_bg);
                            AppUtil.showToastByResId(this, R.string.kk_account_bind_successfully);
                            break;
                        case 50:
                            if (access_id != null) {
                                LocalSettings.getInstance().setInstagramAccount(access_id);
                            }
                            instagramBound = true;
                            LocalSettings.getInstance().setInstagramBound(true);
                            instagramText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind_is);
                            instagramText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_df2a8b));
                            instagramText.setBackgroundResource(R.drawable.kk_account_bind_hollow_bg);
                            AppUtil.showToastByResId(this, R.string.kk_account_bind_successfully);
                            break;
                        case 49:
                            if (access_id != null) {
                                LocalSettings.getInstance().setTwitterAccount(access_id);
                            }
                            twitterBound = true;
                            LocalSettings.getInstance().setTwitterBound(true);
                            twitterText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind_is);
                            twitterText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_df2a8b));
                            twitterText.setBackgroundResource(R.drawable.kk_account_bind_hollow_bg);
                            AppUtil.showToastByResId(this, R.string.kk_account_bind_successfully);
                            break;
                        case 45:
                            if (access_id != null) {
                                LocalSettings.getInstance().setFacebookAccount(access_id);
                            }
                            facebookBound = true;
                            LocalSettings.getInstance().setFacebookBound(true);
                            facebookText.setText(com.galmeto.bangim.R.string.kk_count_bind_bind_is);
                            facebookText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_df2a8b));
                            facebookText.setBackgroundResource(R.drawable.kk_account_bind_hollow_bg);
                            AppUtil.showToastByResId(this, R.string.kk_account_bind_successfully);
                            break;
                        default:
                            break;

                    }

                } else {
                    // Return code 1090102 shows the bind toast and clears that provider's login
                    // flag. Any other failing code shows the text ErrorCodes gives for it.
                    if (msg.getReturnCode() == 1090102L) {
                        AppUtil.showToastByResId(this, com.galmeto.bangim.R.string.kk_count_bind_toast);
                        switch (type) {
                            case 48:
                                LocalSettings.getInstance().setGoogleLoginFlag(false);
                                break;
                            case 50:
                                LocalSettings.getInstance().setInstagramLoginFlag(Boolean.FALSE);
                                break;
                            case 49:
                                LocalSettings.getInstance().setTwitterLoginFlag(Boolean.FALSE);
                                break;
                            case 45:
                                LocalSettings.getInstance().setFacebookLoginFlag(false);
                                break;
                            default:
                                break;

                        }
                    } else {
                        AppUtil.showToastText(this, ErrorCodes.getErrorText(msg.getReturnCode()));
                    }
                }
                break;
            // Unbind reply. It first dismisses the progress dialog opened by the confirm button in
            // showUnbindDialog, then handles the row for the provider type in the int parameter.
            case 10001010:
                dismissProgressDialog();
                int t = msg.getIntLParam();
                switch (t) {
                    case 48:
                        googleText.setVisibility(View.VISIBLE);
                        googleProgress.setVisibility(View.INVISIBLE);
                        if (msg.getReturnCode() == 0L) {
                            LocalSettings.getInstance().setGoogleLoginFlag(false);
                            // Runs the local cleanup before the flag is cleared; unbindGoogle
                            // reads the stored bind type and account, not googleBound.
                            unbindGoogle();
                            googleBound = false;
                            LocalSettings.getInstance().setGoogleBound(false);
                            googleText.setText(com.galmeto.bangim.R.string.more_count_bind_account_none);
                            googleText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                            googleText.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_btn_circle_selector);
                            AppUtil.showToastText(this, getString(com.galmeto.bangim.R.string.more_count_un_bind_success));
                        } else {
                            // On failure the bound flag and row text stay as they were, and only
                            // the spinner is reset.
                            showUnbindError(msg);
                        }
                        break;
                    case 50:
                        instagramText.setVisibility(View.VISIBLE);
                        instagramProgress.setVisibility(View.INVISIBLE);
                        if (msg.getReturnCode() == 0L) {
                            LocalSettings.getInstance().setInstagramLoginFlag(Boolean.FALSE);
                            unbindInstagram();
                            instagramBound = false;
                            LocalSettings.getInstance().setInstagramBound(false);
                            instagramText.setText(com.galmeto.bangim.R.string.more_count_bind_account_none);
                            instagramText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                            instagramText.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_btn_circle_selector);
                            AppUtil.showToastText(this, getString(com.galmeto.bangim.R.string.more_count_un_bind_success));
                        } else {
                            showUnbindError(msg);
                        }

                        break;
                    case 49:
                        twitterText.setVisibility(View.VISIBLE);
                        twitterProgress.setVisibility(View.INVISIBLE);
                        if (msg.getReturnCode() == 0L) {
                            LocalSettings.getInstance().setTwitterLoginFlag(Boolean.FALSE);
                            unbindTwitter();
                            twitterBound = false;
                            LocalSettings.getInstance().setTwitterBound(false);
                            twitterText.setText(com.galmeto.bangim.R.string.more_count_bind_account_none);
                            twitterText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                            twitterText.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_btn_circle_selector);
                            AppUtil.showToastText(this, getString(com.galmeto.bangim.R.string.more_count_un_bind_success));
                        } else {
                            showUnbindError(msg);
                        }

                        break;

                    case 45:
                        facebookText.setVisibility(View.VISIBLE);
                        facebookProgress.setVisibility(View.INVISIBLE);
                        if (msg.getReturnCode() == 0L) {
                            LocalSettings.getInstance().setFacebookLoginFlag(false);
                            unbindFacebook();
                            facebookBound = false;
                            LocalSettings.getInstance().setFacebookBound(false);
                            facebookText.setText(com.galmeto.bangim.R.string.more_count_bind_account_none);
                            facebookText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                            facebookText.setBackgroundResource(com.galmeto.bangim.R.drawable.kk_btn_circle_selector);
                            AppUtil.showToastText(this, getString(com.galmeto.bangim.R.string.more_count_un_bind_success));
                        } else {
                            showUnbindError(msg);
                        }
                        break;
                    default:
                        break;
                }

                break;
            // Carries a WeChat SendAuth.Resp. Only an errCode of 0 passes its code on to
            // HttpManager.weChatLogin; null data or any other errCode is ignored.
            case 2110:
                if (msg.getData() != null) {
                    SendAuth.Resp resp = (SendAuth.Resp) msg.getData();
                    if (resp.errCode == 0) {
                        HttpManager.getInstance().weChatLogin(resp.code);
                        Logger.logInfo(TAG, "===051818 WECHAT_REQUEST_TOKEN rp.code received");
                    }
                }
                break;
            // Bind-state replies. Success redraws every row from stored settings; failure shows a
            // toast.
            case 10001043:
            case 10005001:
                if (msg.getReturnCode() == 0L) {
                    refreshBindState();
                } else {
                    AppUtil.showToastByResId(this, R.string.kk_get_bindaccount_failed);
                    // On failure the counter is zeroed before the decrement below. For example, 0
                    // becomes -1, is clamped back to 0, and the dialog is dismissed, so a failure
                    // ends the wait.
                    pendingRequests = 0;
                }
                pendingRequests--;
                if (pendingRequests <= 0) {
                    pendingRequests = 0;
                    dismissProgressDialog();
                }
                break;
            default:
                break;

        }
        // The 10089x messages dispatched by the sign-in callbacks fall through the switch to
        // default and are handled here. Each shows its provider's spinner in place of the button
        // text until the bind reply hides it.
        if (msg.getMessageType() == 100891) {
            facebookProgress.setVisibility(View.VISIBLE);
            facebookText.setVisibility(View.INVISIBLE);
        } else if (msg.getMessageType() == 100892) {
            googleProgress.setVisibility(View.VISIBLE);
            googleText.setVisibility(View.INVISIBLE);
        } else if (msg.getMessageType() == 100893) {
            twitterProgress.setVisibility(View.VISIBLE);
            twitterText.setVisibility(View.INVISIBLE);
        } else if (msg.getMessageType() == 100894) {
            instagramProgress.setVisibility(View.VISIBLE);
            instagramText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks a provider-specific message for types 45, 48, 49 and 50; any other type keeps the
     * literal default text. Confirming sends unBindAccountAll for that type and opens a progress
     * dialog, which the 10001010 reply dismisses. Cancel only closes the dialog.
     */
    public void showUnbindDialog(final int type) {
        String msgText = "Are you sure unlink";
        switch (type) {
            case 45:
                msgText = getString(com.galmeto.bangim.R.string.not_bind_facebook_info);
                break;
            case 48:
                msgText = getString(com.galmeto.bangim.R.string.not_bind_google_info);
                break;
            case 49:
                msgText = getString(com.galmeto.bangim.R.string.not_bind_twitter_info);
                break;
            case 50:
                msgText = getString(com.galmeto.bangim.R.string.not_bind_instagram_info);
                break;
            default:
                break;
        }
        AppUtil.showDialogWithTwoButtons(BindActivity.this, null, msgText, getString(com.galmeto.bangim.R.string.not_bind_phone),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    HttpManager.getInstance().unBindAccountAll(type);
                    dialog.dismiss();
                    // Stored in progressDialog so dismissProgressDialog can close it when the
                    // unbind reply arrives.
                    progressDialog = AppUtil.showProgressDialog(this, null, getString(com.galmeto.bangim.R.string.more_count_unbinding), false, false);
                }, getString(R.string.kk_Cancel_),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.dismiss();
                },
                true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. Result 1 opens UserLogin, sets result 10 and
        // finishes. Result 2 only sets result 10 and finishes. Any other result code leaves the
        // screen open.
        switch (resultCode) {
            case 1: {
                Intent intent = new Intent(BindActivity.this, UserLogin.class);
                startActivityForResult(intent, 2);
                setResult(10);
                finish();
                break;
            }
            case 2:
                setResult(10);
                finish();
                break;

        }
        // Runs even after finish has been called above, so Facebook login results still reach the
        // registered callback.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Google results are forwarded only for the sign-in request code, together with
        // googleLoginListener, which then performs the bind.
        if (requestCode == GoogleLoginManager.REQUEST_SIGN_IN && null != googleHelper) {
            googleHelper.onActivityResult(requestCode, resultCode, data, googleLoginListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after super, which has already started finishing the activity.
        EventReporter.reportPageEvent(this, "162", "97");
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.kk_count_bind_facebook_ll:
                onFacebookBind(v);
                break;
            case R.id.kk_count_bind_google_ll:
                onGoogleBind(v);
                break;
            case R.id.kk_count_bind_instagram_ll:
                onInstagramBind(v);
                break;

            case R.id.kk_count_bind_guard_ll:
                EventReporter.reportPageEvent(BindActivity.this, "162", "16201");
                break;
            case R.id.kk_count_bind_password_ll:
                // A user who has a password and is not a third-party account goes to ResetPassword
                // for result 1; everyone else goes to SetPassword.
                if (LocalSettings.getInstance().hasPassword() && !LocalSettings.getInstance().isThirdPartyAccount()) {
                    Intent intent = new Intent(this, ResetPassword.class);
                    startActivityForResult(intent, 1);
                    EventReporter.reportPageEvent(BindActivity.this, "162", "16203");
                } else {
                    Intent intent = new Intent(this, SetPassword.class);
                    startActivity(intent);
                }
                break;
            case R.id.kk_count_bind_phone_ll:
                // With no guard phone the tap goes to phone identification. Otherwise
                // PhoneNumActivity opens with the guard phone and both phone flags as extras.
                if (TextUtils.isEmpty(guardPhone)) {
                    onPhoneIdentify(v);
                    break;
                }
                Intent phoneIntent = new Intent(this, PhoneNumActivity.class);
                phoneIntent.putExtra("PHONE_NUM", guardPhone);
                phoneIntent.putExtra("isPhoneIdentify", isPhoneIdentify);
                phoneIntent.putExtra("isPhoneBind", isPhoneBind);
                startActivity(phoneIntent);
                EventReporter.reportPageEvent(BindActivity.this, "162", "16202");
                break;
            case R.id.kk_account_bind_phone_layout:
                if (TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNumber())) {
                    EventReporter.reportEvent("162", "bind_phone_click");
                    Intent intent = new Intent(BindActivity.this, PhoneNumBindActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BindActivity.this, PhoneNumChangeActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listener is registered before the login helpers and views are set up, so messages
        // can reach onMessage from then on. Rows are first drawn in onResume, once the views
        // exist.
        NBSTraceEngine.startTracing(BindActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_count_bind);
        listenerId = EventManager.getInstance().register(this);
        initFacebookLogin();
        initGoogleLogin();
        initInstagramLogin();
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(listenerId);
        listenerId = null;

        dataManager.clear();
        unregisterFacebookCallback();
        if (googleHelper != null) {
            googleHelper.release();
            googleHelper = null;
        }
        if (instagramHelper != null) {
            instagramHelper.release();
            instagramHelper = null;
        }
    }

    /**
     * Same gating as onGoogleBind. Unbound starts the Facebook login; bound opens the unlink
     * dialog for type 45 only when canUnbindFacebook allows it.
     */
    public void onFacebookBind(View v) {
        if (popupHelper.isShowing()) {
            return;
        }
        if (AppUtil.getNetworkType(BindActivity.this) > 0) {
            if (!facebookBound) {
                loginFacebook();
            } else {
                if (canUnbindFacebook()) {
                    showUnbindDialog(45);
                } else {
                    AppUtil.showToastResId(com.galmeto.bangim.R.string.more_count_un_bind_failed_un);
                }

            }
        } else {
            AppUtil.showToastResId(R.string.kk_error_no_network);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logVerbose(TAG, ">>>>>>>>>>>>>>>>>>onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     * With a network and identification not yet done, it opens ForgotPassWordActivity with SMS
     * type 40000025 and this class name as the source extras. Without a network it shows a toast.
     */
    public void onPhoneIdentify(View v) {

        if (AppUtil.getNetworkType(BindActivity.this) > 0) {
            if (!isPhoneIdentify) {
                Intent intent = new Intent(BindActivity.this, ForgotPassWordActivity.class);
                intent.putExtra("phoneSmsType", 40000025);
                intent.putExtra("BindActivity", BindActivity.class.getSimpleName());
                intent.putExtra("from", BindActivity.class.getSimpleName() + "IDENTIFY_PHONE");
                startActivity(intent);
            }
        } else {
            AppUtil.showToastResId(R.string.kk_error_no_network);
        }

    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BindActivity.class.getName());
        refreshBindState();
        super.onResume();
        EventReporter.reportPageEvent(BindActivity.this, "162", "99");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BindActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BindActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BindActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BindActivity.class.getName());
        super.onStop();
    }

}
