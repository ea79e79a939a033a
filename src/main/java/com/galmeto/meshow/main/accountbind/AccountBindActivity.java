/*
 * Lists five sign-in methods for the current account (Twitter, Instagram, Facebook, Google and
 * phone), marks each as bound or not, and handles Facebook login results and the password row.
 * onCreate builds the views and registers a Facebook login callback, then asks the server which
 * accounts are bound. The server reply writes per-platform flags into LocalSettings and redraws
 * the rows from the stored flags. A successful Facebook login fetches the Graph profile, saves the
 * business ids with the user id and sends a bind request. Results returned from child screens can
 * close this screen with result 10.
 */
package com.galmeto.meshow.main.accountbind;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.main.more.ResetPassword;
import com.galmeto.meshow.main.more.SetPassword;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.parser.NewsItemParser;
import com.galmeto.meshow.struct.UserListInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AccountBindActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private AccountBindAdapter accountAdapter;
    /**
     * Rows handed to the adapter and rebuilt in place by refreshAccountList; it stays null until
     * initView runs.
     */
    private List<AccountBindItem> accountList;
    /**
     * Accounts the server reported as bound. Only loadAccountBindStatus fills it, and onItemClick
     * reads its size.
     */
    private List<UserListInfo.UserItem> boundAccounts;
    private TextView passwordText;
    private View passwordLayout, passwordDivider;
    /**
     * These arrays run in parallel: entry i of each describes row i, so they must share the same
     * length and order (0 Twitter, 1 Instagram, 2 Facebook, 3 Google, 4 phone).
     */
    private String[] labels;
    private int[] typeIndexes;
    private int[] boundIconRes, unboundIconRes;
    private boolean[] boundStates;
    /**
     * Created in initView and registered with the shared LoginManager. onActivityResult forwards
     * results to it, and onDestroy unregisters it.
     */
    private CallbackManager facebookCallbackManager;

    /**
     * Must run before loadAccountBindStatus, whose reply writes into boundAccounts and redraws
     * through the adapter created here.
     */
    private void initView() {
        initTitleBar(getString(com.galmeto.bangim.R.string.kk_count_bind_guard));

        accountList = new ArrayList<>();
        boundAccounts = new ArrayList<>();

        passwordText = findViewById(R.id.kk_account_bind_change_pwd_text);
        passwordLayout = findViewById(R.id.kk_account_bind_change_pwd_layout);
        passwordLayout.setOnClickListener(this);
        passwordDivider = findViewById(R.id.kk_account_bind_line);

        recyclerView = findViewById(R.id.kk_account_bind_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        accountAdapter = new AccountBindAdapter(0);
        // Until the server reply fills the adapter, the list shows a progress bar as its empty
        // view. If the reply fails or is empty, setNewData is never called and the bar stays.
        accountAdapter.setEmptyView(new AnimProgressBar(this));
        recyclerView.setAdapter(accountAdapter);
        accountAdapter.setOnItemClickListener(this);

        facebookCallbackManager = CallbackManager.Factory.create();
        // LoginManager is a singleton, so this registration outlives the activity unless onDestroy
        // removes it.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onError(FacebookException e) {
                AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_error_weibo_server));
            }

            @Override
            public void onSuccess(LoginResult result) {
                // No token is taken from result here; loadFacebookProfile reads the current access
                // token, which the login has just set.
                loadFacebookProfile();
            }

            @Override
            public void onCancel() {
                AppUtil.showToastResId(R.string.cancel_login);
            }
        });
    }

    private void loadFacebookProfile() {
        // The callback runs when the Graph call returns. It needs both a JSON body and a current
        // Profile; without either, it shows a toast and saves nothing.
        GraphRequest gr = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (obj, response) -> {

            if (null != obj && null != Profile.getCurrentProfile()) {
                Logger.logVerbose(TAG, "obj = " + NBSJSONObjectInstrumentation.toString(obj));
                // If parsing fails this is empty, and it is still saved with the uuid.
                String ids = parseFacebookIds(obj);
                // The uuid comes from the access token's user id, not from the Graph response.
                String uuid = AccessToken.getCurrentAccessToken().getUserId();
                CommonSetting.getInstance().saveFacebookAccount(uuid, ids);
                EventManager.getInstance().dispatch(new AppMessage(100891, 0L, 0, null, null, null));
                String openId = Profile.getCurrentProfile().e();
                HttpManager.getInstance().bindAccountAll(openId, 45);
            } else {
                AppUtil.showToastMessage(getString(R.string.kk_facebook_get_uuid_error));
            }
        });

        Bundle params = new Bundle();
        // The fields parameter limits the response to these keys; parseFacebookIds reads
        // ids_for_business, birthday and email from it.
        params.putString("fields", "ids_for_business,birthday,email,id,name,link");
        gr.setParameters(params);
        gr.executeAsync();
    }

    /**
     * Joins the id of each entry in ids_for_business.data with commas, with no trailing comma. For
     * example, data [{"id":"7"},{"id":"9"}] gives "7,9", and an empty array gives "".
     */
    private String parseFacebookIds(JSONObject responseObject) {
        StringBuilder ids = new StringBuilder();

        try {
            JSONObject dataObject = responseObject.getJSONObject("ids_for_business");
            JSONArray data = dataObject.getJSONArray("data");
            // optString returns "" for a missing birthday or email, so these lines do not throw.
            String birthday = responseObject.optString("birthday");
            String email = responseObject.optString("email");
            for (int i = 0; i < data.length(); i++) {
                JSONObject id = (JSONObject) data.get(i);
                ids.append(id.getString("id"));
                if (i + 1 < data.length()) {
                    ids.append(",");
                }
            }
            // These are stored only when the whole parse succeeded. A missing key throws
            // JSONException before this point, so neither value is saved then.
            LocalSettings.getInstance().setBirthday(birthday);
            LocalSettings.getInstance().setEmail(email);
        } catch (JSONException e) {
            return "";
        }
        return ids.toString();
    }

    private void refreshAccountList() {
        // The guard covers a call made before initView has created the list.
        if (null == accountList) return;
        accountList.clear();
        // type equals the row index, and the adapter treats type 4 as the phone row.
        typeIndexes = new int[]{0, 1, 2, 3, 4};
        labels = new String[]{getString(R.string.kk_login_twitter), getString(R.string.kk_login_instagram),
                getString(R.string.kk_login_facebook), getString(R.string.kk_login_google), getString(R.string.kk_Phone)};
        boundIconRes = new int[]{R.drawable.kk_bind_tw_icon, R.drawable.kk_bind_ins_icon, R.drawable.kk_bind_fb_icon,
                R.drawable.kk_bind_google_icon, R.drawable.kk_bind_phone_icon};
        // The phone row uses the same icon whether bound or not.
        unboundIconRes = new int[]{R.drawable.kk_bind_un_tw_icon, R.drawable.kk_bind_un_ins_icon, R.drawable.kk_bind_un_fb_icon,
                R.drawable.kk_bind_un_google_icon, R.drawable.kk_bind_phone_icon};
        // The four social flags are read from CommonSetting, while the phone flag is read from
        // LocalSettings.
        boundStates = new boolean[]{CommonSetting.getInstance().isTwitterBound(), CommonSetting.getInstance().isInstagramBound(),
                CommonSetting.getInstance().isFacebookBound(), CommonSetting.getInstance().isGoogleBound(),
                LocalSettings.getInstance().isPhoneBound()};

        for (int i = 0; i < labels.length; i++) {
            AccountBindItem item = new AccountBindItem();
            item.bound = boundStates[i];
            item.name = labels[i];
            item.boundIconRes = boundIconRes[i];
            item.unboundIconRes = unboundIconRes[i];
            item.type = typeIndexes[i];
            accountList.add(item);
        }

        accountAdapter.setNewData(accountList);

        // The password row appears only when the stored bind type is -2 or -3.
        if (LocalSettings.getInstance().getBindType() == -2 || LocalSettings.getInstance().getBindType() == -3) {
            passwordLayout.setVisibility(View.VISIBLE);
            passwordDivider.setVisibility(View.VISIBLE);
            // This uses the same test as onClick, so the label stays paired with the screen a tap
            // opens: ResetPassword when a password exists on a non-third-party account, otherwise
            // SetPassword.
            if (LocalSettings.getInstance().hasPassword() && !LocalSettings.getInstance().isThirdPartyAccount()) {
                passwordText.setText(com.galmeto.bangim.R.string.kk_count_bind_password);
            } else {
                passwordText.setText(R.string.kk_main_set_pwd_dialog_title);
            }
        } else {
            passwordLayout.setVisibility(View.GONE);
            passwordDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once from onCreate. The rows are redrawn only when the request succeeds with a
     * non-empty user list; otherwise the list keeps its empty view.
     */
    private void loadAccountBindStatus() {
        RequestDispatcher.getInstance().submit(new NewsItemParser(AccountBindActivity.this, response -> {
            if (response.isSuccess() && response.getData() != null && response.getData().users != null && !response.getData()
                    .users.isEmpty()) {
                // addAll appends without clearing, so boundAccounts grows with each successful
                // reply.
                boundAccounts.addAll(response.getData().users);
                // Server ids 49, 50, 45 and 48 set the Twitter, Instagram, Google and Facebook
                // flags and store the user name as that account. Other ids only count toward
                // boundAccounts.
                for (UserListInfo.UserItem user : response.getData().users) {
                    if (user.id == 49) {
                        LocalSettings.getInstance().setTwitterBound(true);
                        LocalSettings.getInstance().setTwitterAccount(user.name);
                    }
                    if (user.id == 50) {
                        LocalSettings.getInstance().setInstagramBound(true);
                        LocalSettings.getInstance().setInstagramAccount(user.name);
                    }
                    if (user.id == 45) {
                        LocalSettings.getInstance().setGoogleBound(true);
                        LocalSettings.getInstance().setGoogleAccount(user.name);
                    }
                    if (user.id == 48) {
                        LocalSettings.getInstance().setFacebookBound(true);
                        LocalSettings.getInstance().setFacebookAccount(user.name);
                    }
                }
                refreshAccountList();
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // facebookCallbackManager is null only if initView has not run.
        if (null != facebookCallbackManager) {
            // Forwarding is needed for the LoginManager callback registered in initView to fire.
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // The branch depends on resultCode alone, whatever the request code. ResetPassword is the
        // screen started here with request code 1.
        if (resultCode == 1) {
            // Both branches report result 10 to the caller and close this screen. Result 1
            // additionally opens UserLogin first.
            startActivityForResult(new Intent(this, UserLogin.class), 2);
            setResult(10);
            finish();
        } else if (resultCode == 2) {
            setResult(10);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Only the password row uses this listener; taps on list rows go to onItemClick.
        if (view.getId() == R.id.kk_account_bind_change_pwd_layout) {
            // ResetPassword is started for a result, which returns through onActivityResult.
            // SetPassword is started without one.
            if (LocalSettings.getInstance().hasPassword() && !LocalSettings.getInstance().isThirdPartyAccount()) {
                startActivityForResult(new Intent(this, ResetPassword.class), 1);
                // 修改密码
                EventReporter.reportClick(this, "162", "16203");
            } else {
                startActivity(new Intent(this, SetPassword.class));
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AccountBindActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_account_bind);
        // initView must come first, because loadAccountBindStatus depends on the adapter and lists
        // it creates.
        initView();
        loadAccountBindStatus();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registerCallback in initView.
        LoginManager.getInstance().unregisterCallback(facebookCallbackManager);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (position == 4) {
            boolean isBound = accountAdapter.getData().get(position).bound;
            return;
        }
        // A bound row is refused with a toast while the server listed fewer than two bound
        // accounts. For example, one bound account gives size 1, so the toast shows.
        if (accountAdapter.getData().get(position).bound && boundAccounts.size() < 2) {
            AppUtil.showToastResId(com.galmeto.bangim.R.string.more_count_un_bind_failed_un);
            return;
        }

        if (position == 0) {
            boolean isContain = accountAdapter.getData().get(position).bound;
        }

    }

    /**
     * These lifecycle overrides only wrap the superclass call with NBS tracing hooks; the
     * behaviour is otherwise that of BaseActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, AccountBindActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AccountBindActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AccountBindActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AccountBindActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The state monitor is told before the superclass runs, as in onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(AccountBindActivity.class.getName());
        super.onStop();
    }
}
