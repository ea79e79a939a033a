/*
 * Screen shown right after an account is created, where the user picks a gender, types a nickname
 * and confirms a city before reaching the main screen. initViews wires the controls and picks a
 * starting city, and both the name watcher and the gender choices call updateLoginButton, which
 * decides whether the confirm button is enabled. Confirming shows a loading dialog and sends a
 * profile update through HttpManager. The result comes back later through onMessage, which works
 * only because onCreate registers this activity with EventManager; onDestroy must unregister it
 * with the saved key. On success, onMessage submits one more request and opens MainActivity.
 */
package com.galmeto.meshow.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bangim.core.user.ChatManager;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.mynamecard.CountrySetterActivity;
import com.galmeto.meshow.room.http.HttpManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.regex.Pattern;

@NBSInstrumented
public class RegisterSuccess extends FromWhereActivity implements
        EventManager.Listener {

    private static final String TAG = RegisterSuccess.class.getSimpleName();
    private TextView userIdText;
    private ImageView manChoice;
    private ImageView womanChoice;
    private EditText usernameEdit;
    private Button loginButton;
    private ProgressDialog progressDialog;
    private ArrayList<RoomNode> roomNodes;
    private LoadingDialog loadingDialog;
    /**
     * Key returned by EventManager.register in onCreate; onDestroy needs it to unregister this
     * listener.
     */
    private String msgRegistration;
    /**
     * -1 means no gender chosen yet; selectMale sets 1 and selectFemale sets 0, and
     * updateLoginButton requires a value above -1.
     */
    private int gender = -1;
    /**
     * City sent with the profile update, set first by initViews and replaced by the picker result
     * in onActivityResult.
     */
    private int cityId;
    private TextView countryNameView;

    /**
     * Looks views up by id, so it must run after setContentView, as onCreate does.
     */
    private void initViews() {

        initTitleBar(getString(R.string.register_success_title));
        loginButton = (Button) findViewById(R.id.login);
        userIdText = (TextView) findViewById(R.id.user_id);
        manChoice = (ImageView) findViewById(R.id.man_choice);
        womanChoice = (ImageView) findViewById(R.id.woman_choice);
        usernameEdit = (EditText) findViewById(R.id.username_edit);
        // Caps the raw text at 20 characters; afterTextChanged and updateLoginButton require at
        // least 3 after trimming.
        usernameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        buildReservedNamePattern();
        manChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                selectMale();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        womanChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                selectFemale();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The emptiness check uses the raw text, but the minimum uses trimmed text, so "
                // ab  " shows the clear icon yet keeps the button disabled.
                if (usernameEdit.getText().length() == 0) {
                    findViewById(R.id.username_clear).setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                } else {
                    findViewById(R.id.username_clear).setVisibility(View.VISIBLE);
                    if (usernameEdit.getText().toString().trim().length() >= 3) {
                        // Only a long enough name reaches updateLoginButton, which also checks the
                        // country and the gender.
                        updateLoginButton();
                    } else {
                        loginButton.setEnabled(false);
                    }
                }
            }
        });

        userIdText.setText(String.valueOf(LocalSettings.getInstance().getUserId()));

        countryNameView = (TextView) findViewById(R.id.country_name);
        // The stored city is used only if it has a display name; otherwise the first entry of
        // City.getCities() is used, so that list is expected to be non-empty.
        if (!TextUtils.isEmpty(City.getCityDisplayName(LocalSettings.getInstance().getCityId(), true))) {
            cityId = LocalSettings.getInstance().getCityId();
            countryNameView.setText(City.getCityDisplayName(LocalSettings.getInstance().getCityId(), false));
        } else {
            cityId = City.getCities().get(0).id;
            countryNameView.setText(City.getCityDisplayName(City.getCities().get(0).id, false));
        }

        // Request code 1 matches the check in onActivityResult, and the current cityId is passed
        // so the picker can start from it.
        findViewById(R.id.your_country_root).setOnClickListener((view -> {
            Logger.logDebug(TAG, "onCityClick");
            Intent intent = new Intent(RegisterSuccess.this, CountrySetterActivity.class);
            intent.putExtra("cityId", cityId);
            startActivityForResult(intent, 1);
            EventReporter.onEvent(this, "registration_page", "area");
        }));
    }

    /**
     * A name that is blank after trimming only shows the hint toast and sends nothing. Otherwise
     * the untrimmed text is sent, and the dialog is kept in loadingDialog so onMessage can close
     * it when the reply arrives.
     */
    private void onComplete() {
        if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
            AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_edit_name_hint));
            return;
        }
        loadingDialog = AppUtil.showProgressDialog(RegisterSuccess.this, null,
                getString(R.string.kk_quick_register_update_userinfo), false, false);
        submitRegister(gender, usernameEdit.getText().toString());
    }

    /**
     * Enables the button only for a name of at least 3 characters after trimming, a country and a
     * chosen gender.
     */
    private void updateLoginButton() {
        if (usernameEdit.getText().toString().trim().length() >= 3
                && !TextUtils.isEmpty(countryNameView.getText().toString()) && gender > -1) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    /**
     * Nulling the field makes repeated calls harmless, because both reply types in onMessage call
     * this; errors thrown by dismiss are caught and printed.
     */
    private void dismissLoadingDialog() {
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
     * Joins the comma-separated words into one alternation group: "a,b" becomes "(a|b|" in the
     * loop, then the last "|" is replaced to give "(a|b)".
     */
    private void buildReservedNamePattern() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("(");
        String reserveWords3 = "KK唱响,官方,运营,代理,客服,米秀,小米,巡管,管理,kktv,kktv1,kktv2,kktv3,kktv4,kktv5,kktv6,kktv7,kktv8,kktv9,kk唱响";

        String[] reserveArr = reserveWords3.split(",");
        for (String str : reserveArr)
            strBuilder.append(str + "|");

        strBuilder.replace(strBuilder.length() - 1, strBuilder.length(), ")");

        Pattern.compile(strBuilder.toString());
    }

    /**
     * Passes "Fragment" = "live" to MainActivity and finishes, so Back from the main screen does
     * not return here.
     */
    private void goToMain() {
        AppUtil.showToastResId(R.string.kk_room_http_login_success);
        Intent intent = new Intent(RegisterSuccess.this, MainActivity.class);
        intent.putExtra("Fragment", "live");
        startActivity(intent);
        finish();
    }

    /**
     * Sends the chosen gender, nickname and city as a profile update.
     *
     * @param gender   selected gender, -1 if none was chosen
     * @param nickName entered nickname
     */
    private void submitRegister(int gender, String nickName) {
        // UserInfo fields are reused: state carries the gender, province carries the nickname and
        // level carries the city id, and onMessage reads state and level back in the same way.
        UserInfo userInfo = new UserInfo();
        userInfo.setState(gender);
        userInfo.setProvince(nickName);
        userInfo.setLevel(cityId);
        // Nothing is returned here; the outcome arrives as an AppMessage in onMessage.
        HttpManager.getInstance().updateMyProfile(userInfo);
    }

    /**
     * The submitted request defines only its type code, and the move to the main screen follows
     * right after submitting, without waiting for that request.
     */
    private void finishRegistration() {
        CallbackManager.getInstance().submitRequest(new RequestTask() {
            @Override
            public int getType() {
                return -65495;
            }
        });
        goToMain();
    }

    @SuppressLint("InflateParams")
    @Override
    public void onMessage(AppMessage msg) {
        Logger.logDebug(TAG, "onMsg->" + msg.getMessageType());
        // Both handled reply types close the loading dialog, then finish registration on return
        // code 0 or show the ErrorCodes text for any other code. Type 202 and all unlisted types
        // do nothing.
        switch (msg.getMessageType()) {
            case 10001008:
                dismissLoadingDialog();
                if (msg.getReturnCode() == 0) {
                    finishRegistration();
                } else {
                    AppUtil.showToastMessage(ErrorCodes.getErrorMessage(msg.getReturnCode()));
                }
                break;
            case 10005002:
                // Store the returned user info locally
                if (msg.getReturnCode() == 0) {
                    // This type's payload is assumed to be a UserInfo.
                    UserInfo userInfo = (UserInfo) msg.getData();
                    // The nickname is taken from the edit field, not from the returned data. The
                    // level field carries the city id (see submitRegister); 0 leaves the stored
                    // city unchanged.
                    LocalSettings.getInstance().setNickName(usernameEdit.getText().toString());
                    LocalSettings.getInstance().setSex(userInfo.getState());
                    if (userInfo.getLevel() != 0) {
                        LocalSettings.getInstance().setCityId(userInfo.getLevel());
                    }
                }
                dismissLoadingDialog();
                if (msg.getReturnCode() == 0) {
                    finishRegistration();
                } else {
                    AppUtil.showToastMessage(ErrorCodes.getErrorMessage(msg.getReturnCode()));
                }
                break;
            case 202:
                break;
        }
    }

    /**
     * Has the signature of a layout click handler. Clearing the text runs afterTextChanged, which
     * hides the clear icon and disables the button.
     */
    public void clearNameEdit(View view) {
        usernameEdit.setText(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker keeps the previous cityId and label.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == 1 && data != null) {
            // With no "cityId" extra, the first city in the list is used.
            cityId = data.getIntExtra("cityId", City.getCities().get(0).id);
            countryNameView.setText(City.getCityDisplayName(cityId, true));
        }
    }

    @Override
    public void onBackPressed() {
        // Back runs the same submission as the confirm button, and only while that button is
        // enabled. With a blank name it only shows a toast, so this screen cannot be left without
        // a nickname of at least 3 characters and a gender.
        if (loginButton.isEnabled() || TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
            onComplete();
        }
    }

    /**
     * The event is reported even when onComplete stops on a blank name.
     */
    public void onCompleteClick(View view) {
        onComplete();
        EventReporter.onEvent(this, "registration_page", "confirm");
    }

    /**
     * setJustRegistered(true) is set as soon as this screen opens. Registering with EventManager
     * comes before initViews and before any update can be sent, so no reply is missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RegisterSuccess.class.getName());
        super.onCreate(savedInstanceState);
        ActivityDelegate.pageName = "registration_page";
        LocalSettings.getInstance().setJustRegistered(true);
        CommonSetting.getInstance().setInMainActivity(false);
        setContentView(R.layout.kk_user_register_success);
        msgRegistration = EventManager.getInstance().register(this);
        getIntent().getStringExtra("phoneNum");
        initViews();

        ChatManager.getInstance().update(CommonSetting.getInstance().getImInfo());
        AppUtil.sendNotifyRequest(this, 10000027L);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the key saved in onCreate; the key is then cleared.
        EventManager.getInstance().unregister(msgRegistration);
        msgRegistration = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (roomNodes != null) {
            roomNodes.clear();
        }
        roomNodes = null;
        userIdText = null;
        manChoice = null;
        womanChoice = null;

    }

    /**
     * The remaining lifecycle and key overrides only add tracing calls around the super calls.
     */
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RegisterSuccess.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Sets both images, so only one choice ever appears pressed, then rechecks the button with the
     * new gender.
     */
    protected void selectMale() {
        manChoice.setImageResource(R.drawable.kk_select_sex_man_pressed);
        womanChoice.setImageResource(R.drawable.kk_select_sex_woman_normal);
        gender = 1;
        EventReporter.onEvent(this, "registration_page", "female");
        updateLoginButton();
    }

    /**
     * Mirror of selectMale, storing 0 instead of 1.
     */
    protected void selectFemale() {
        womanChoice.setImageResource(R.drawable.kk_select_sex_woman_pressed);
        manChoice.setImageResource(R.drawable.kk_select_sex_man_normal);
        gender = 0;
        EventReporter.onEvent(this, "registration_page", "male");
        updateLoginButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, RegisterSuccess.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RegisterSuccess.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RegisterSuccess.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RegisterSuccess.class.getName());
        super.onStop();
    }

}
