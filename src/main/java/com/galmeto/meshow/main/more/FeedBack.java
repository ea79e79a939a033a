/*
 * Collects user feedback under one of four tabs and offers buttons that open outside contact
 * channels. Tabs 0 to 2 share a text panel whose hint changes with the tab, while tab 3 swaps in a
 * separate panel. Both selectTab and moveIndicatorDelayed slide an indicator under the chosen tab
 * and update currentTab, which getFeedbackType turns into the type sent with the feedback.
 * submitFeedback sends the content, the second input and device info through HttpManager and shows
 * a progress dialog; the reply arrives later as an event in onMessage. onCreate registers with
 * EventManager and onDestroy unregisters with the kept tag, so the two calls must stay paired.
 */
package com.galmeto.meshow.main.more;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerTask;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.PageDataHolder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class FeedBack extends FromWhereActivity implements EventManager.Listener, View.OnClickListener {
    private static final String TAG = "FeedBack";

    /**
     * Tabs by index: 0 product, 1 app, 2 other, 3 recharge. selectTab, moveIndicatorDelayed and
     * getFeedbackType all rely on this order.
     */
    private TextView productTab, appTab, otherTab, rechargeTab;
    /**
     * normalPanel holds the inputs for tabs 0 to 2, and rechargePanel replaces it on tab 3.
     * indicatorView slides under selectedTab, the tab view last highlighted.
     */
    private View normalPanel, rechargePanel, indicatorView, selectedTab;

    private EditText contentInput, qqInput;

    /**
     * Shown while a submission is pending and dismissed when onMessage handles the reply message.
     */
    private ProgressDialog progressDialog;
    /** 记录事件监听的序号 */
    private String requestTag;

    /**
     * Holds submitted tasks so that onDestroy can clear them.
     */
    private PageDataHolder feedbackTask = new PageDataHolder();

    /**
     * Index of the highlighted tab. It starts at 0, so a first selectTab(0) returns early.
     */
    private int currentTab = 0;

    /**
     * Greys the old tab, swaps panels, highlights the new tab, sets the input hint and slides the
     * indicator; it does nothing when index is already current.
     */
    private void selectTab(int index) {
        if (currentTab == index) {
            return;
        }

        switch (currentTab) {
            case 0:
                productTab.setTextColor(getResources().getColor(R.color.kk_props_text_gray));
                break;
            case 1:
                appTab.setTextColor(getResources().getColor(R.color.kk_props_text_gray));
                break;
            case 2:
                otherTab.setTextColor(getResources().getColor(R.color.kk_props_text_gray));
                break;
            case 3:
                rechargeTab.setTextColor(getResources().getColor(R.color.kk_props_text_gray));
                break;
        }

        // Only tab 3 shows the recharge panel; every other index shows the normal one.
        normalPanel.setVisibility(index == 3 ? View.GONE : View.VISIBLE);
        rechargePanel.setVisibility(index == 3 ? View.VISIBLE : View.GONE);

        switch (index) {
            case 0:
                productTab.setTextColor(getResources().getColor(R.color.kk_standard_pink));
                contentInput.setHint(com.galmeto.future.R.string.more_setting_feedback_product_hint);
                selectedTab = productTab;
                break;
            case 1:
                appTab.setTextColor(getResources().getColor(R.color.kk_standard_pink));
                contentInput.setHint(com.galmeto.future.R.string.more_setting_feedback_app_hint);
                selectedTab = appTab;
                break;
            case 2:
                otherTab.setTextColor(getResources().getColor(R.color.kk_standard_pink));
                contentInput.setHint(com.galmeto.future.R.string.more_setting_feedback_other_hint);
                selectedTab = otherTab;
                break;
            // Tab 3 keeps the previous hint because its panel hides the input, and both keyboards
            // are closed since neither input is visible.
            case 3:
                rechargeTab.setTextColor(getResources().getColor(R.color.kk_standard_pink));
                selectedTab = rechargeTab;
                AppUtil.hideKeyboard(FeedBack.this, contentInput);
                AppUtil.hideKeyboard(FeedBack.this, qqInput);
                break;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        // The slide starts from the committed leftMargin, not from where an earlier animation left
        // the picture.
        final int fromX = layoutParams.leftMargin;
        int selectedPos[] = new int[2];
        selectedTab.getLocationOnScreen(selectedPos);
        // Centres the indicator under the tab using the tab's screen x. For a tab at x 360 with
        // width 180 and an indicator 60 wide, toX is 360 + (180 - 60) / 2 = 420; from a margin of
        // 120 the translation is 300.
        final int toX = selectedPos[0] + (selectedTab.getWidth() - indicatorView.getWidth()) / 2;
        Animation animation = new TranslateAnimation(0.0f, toX - fromX, 0.0f, 0.0f);
        animation.setDuration(250);
        // Fill-after holds the moved picture until onAnimationEnd commits the real margin.
        animation.setFillAfter(true);
        indicatorView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before the margin changes; otherwise the held
                // translation would be applied again on top of the new margin.
                indicatorView.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
                layoutParams.leftMargin = toX;
                indicatorView.setLayoutParams(layoutParams);
            }
        });

        // currentTab changes at once, while the margin changes only when the animation ends.
        currentTab = index;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case com.galmeto.future.R.id.title_product:
                selectTab(0);
                break;
            case com.galmeto.future.R.id.title_app:
                selectTab(1);
                break;
            case com.galmeto.future.R.id.title_other:
                selectTab(2);
                break;
            case com.galmeto.future.R.id.title_recharge:
                selectTab(3);
                break;
            case com.galmeto.future.R.id.btn_service_qq:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=100000000")));
                // Finishing right after starting the chat intent means returning from it does not
                // land back on this screen.
                finish();
                break;
            case com.galmeto.future.R.id.btn_service_hotline:
                AppUtil.openFacebook(FeedBack.this);
                break;
            case com.galmeto.future.R.id.btn_service_room:
                // ACTION_SENDTO with the feedback mail link lets a mail app handle it.
                startActivity(new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(ServerUrl.FEEDBACK_EMAIL_LINK.getUrl())));
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Validates, shows the progress dialog and sends; the outcome comes back through onMessage,
     * not as a return value.
     */
    private void submitFeedback() {
        // A network type of 0 aborts with a toast before anything is shown or sent.
        if (AppUtil.getNetworkType(this) == 0) {
            AppUtil.showToastByResId(this, com.galmeto.future.R.string.kk_error_no_network);
            return;
        }
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            // An empty or all-space message is refused, and the current hint text is shown as the
            // prompt.
            AppUtil.showToastText(this, contentInput.getHint().toString());
            return;
        }

        progressDialog.setMessage(getString(R.string.more_setting_feedback_committing));
        progressDialog.show();
        // An outside tap cannot close the dialog while the request runs.
        progressDialog.setCanceledOnTouchOutside(false);

        // The second input is trimmed and may be empty; the type comes from the current tab.
        ServerTask serverTask = HttpManager.getInstance().sendFeedback(content, qqInput.getText().toString().trim(), getFeedbackType(), DeviceInfo
            .getInstance());
        // Only a non-null task is kept in the holder.
        if (serverTask != null) {
            feedbackTask.add(serverTask);
        }
    }

    /**
     * Maps the tab index to the feedback type sent, which is not simply the index plus one. Tab 0
     * gives 1, tab 1 gives 2, tab 2 gives 4 and tab 3 gives 3, and any other index falls back to
     * 1.
     */
    private int getFeedbackType() {
        switch (currentTab) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 3;
            default:
                return 1;
        }
    }

    @Override
    public void onMessage(AppMessage msg) {

        // 30001005 and 30001007 mean the login is no longer valid
        if (msg.getReturnCode() == 30001005L || msg.getReturnCode() == 30001007L) {
            // isFinishing keeps a dialog from being shown for a screen that is already going away.
            if (!isFinishing()) {
                AppUtil.showLoginInvalidDialog(this, getString(com.lxj.xpopup.R.string.app_name), getString(R.string.kk_error_http_invalid_token), false);
            }
        } else if (10007001 == msg.getMessageType()) {
            // For this message type the progress dialog is dismissed first, whatever the return
            // code.
            long statusCode = msg.getReturnCode();
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Return code 0 counts as success; any other code is logged and turned into a message
            // through ErrorCodes.
            if (statusCode != 0L) {

                Logger.logWarning(TAG, "feedBack failed->" + statusCode);

                AppUtil.showToastText(this, ErrorCodes.getErrorMsg(statusCode));
            } else {
                AppUtil.showToastByResId(this, R.string.more_setting_feedback_commit_success);
                // Clearing the text also disables the submit button through the TextWatcher set up
                // in onCreate.
                contentInput.setText("");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FeedBack.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_more_feedback);

        // The tag returned here is the only handle onDestroy has for unregistering this listener.
        requestTag = EventManager.getInstance().register(this);
        progressDialog = new ProgressDialog(this);

        productTab = (TextView) findViewById(com.galmeto.future.R.id.title_product);
        appTab = (TextView) findViewById(com.galmeto.future.R.id.title_app);
        otherTab = (TextView) findViewById(com.galmeto.future.R.id.title_other);
        rechargeTab = (TextView) findViewById(com.galmeto.future.R.id.title_recharge);
        indicatorView = findViewById(com.galmeto.future.R.id.tab_idx_view);
        normalPanel = findViewById(com.galmeto.future.R.id.tab_content_normal);
        rechargePanel = findViewById(com.galmeto.future.R.id.tab_content_recharge);
        contentInput = (EditText) findViewById(com.galmeto.future.R.id.edit_content);
        qqInput = (EditText) findViewById(com.galmeto.future.R.id.edit_qq);
        appTab.setOnClickListener(this);
        otherTab.setOnClickListener(this);
        productTab.setOnClickListener(this);
        rechargeTab.setOnClickListener(this);
        findViewById(com.galmeto.future.R.id.btn_service_room).setOnClickListener(this);
        findViewById(com.galmeto.future.R.id.btn_service_hotline).setOnClickListener(this);
        findViewById(com.galmeto.future.R.id.btn_service_qq).setOnClickListener(this);

        ((TextView) findViewById(com.galmeto.future.R.id.kk_title_text)).setText(R.string.more_setting_feedback);
        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Calls the superclass's onBackPressed directly, bypassing this class's override
                // and its event, and reports a different event instead; finish then closes the
                // screen.
                FeedBack.super.onBackPressed();
                finish();
                EventReporter.report(FeedBack.this, "164", "98");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        final TextView rightButton = (TextView) findViewById(R.id.right_bt_text);
        rightButton.setClickable(true);
        // Submit starts disabled; the TextWatcher below enables it once the content input is
        // non-empty.
        rightButton.setEnabled(false);
        rightButton.setText(R.string.more_setting_feedback_commit);
        rightButton.setTextColor(getResources().getColorStateList(com.galmeto.future.R.color.kk_title_right_text_seletor));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                submitFeedback();
                // The keyboards are hidden after every press, even when submitFeedback refused the
                // input.
                AppUtil.hideKeyboard(FeedBack.this, contentInput);
                AppUtil.hideKeyboard(FeedBack.this, qqInput);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        contentInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Length counts spaces, so whitespace-only text enables the button, and
                // submitFeedback then rejects it after trimming.
                if (s.toString().length() > 0) {
                    rightButton.setEnabled(true);
                } else {
                    rightButton.setEnabled(false);
                }
            }
        });

        // a valid index opens that tab
        final int index = getIntent().getIntExtra("index", 0);
        // A missing extra defaults to 0 and so opens the product tab, as does an out-of-range value
        // such as -1 or 4. For tab 0 selectTab(0) returns at once because currentTab is already 0,
        // so the delayed pass does the highlighting.
        if (index >= 0 && index < 4) {
            moveIndicatorDelayed(index);
            selectTab(index);
        } else {
            moveIndicatorDelayed(0);
            selectTab(0);
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * After 100 ms, when the tabs have been laid out and report real positions, places the
     * indicator under the tab without animation. It also highlights the tab, sets its hint and
     * updates currentTab.
     */
    private void moveIndicatorDelayed(int index) {
        final int tab = index;
        indicatorView.postDelayed(new Runnable() {
            public void run() {
                int selectedPos[] = new int[2];
                View selectedView = null;
                switch (tab) {
                    case 1:
                        selectedView = appTab;
                        appTab.setTextColor(getResources().getColor(R.color.kk_standard_pink));
                        contentInput.setHint(com.galmeto.future.R.string.more_setting_feedback_app_hint);
                        selectedTab = appTab;
                        break;
                    case 2:
                        selectedView = otherTab;
                        otherTab.setTextColor(getResources().getColor(R.color.kk_standard_pink));
                        contentInput.setHint(com.galmeto.future.R.string.more_setting_feedback_other_hint);
                        selectedTab = otherTab;
                        break;
                    case 3:
                        selectedView = rechargeTab;
                        rechargeTab.setTextColor(getResources().getColor(R.color.kk_standard_pink));
                        selectedTab = rechargeTab;
                        break;
                    case 0:
                    default:
                        selectedView = productTab;
                        productTab.setTextColor(getResources().getColor(R.color.kk_standard_pink));
                        contentInput.setHint(com.galmeto.future.R.string.more_setting_feedback_product_hint);
                        selectedTab = productTab;
                        break;
                }

                if (selectedView == null) {
                    return;
                }
                selectedView.getLocationOnScreen(selectedPos);
                int selectedX = selectedPos[0];
                int selectedWidth = selectedView.getWidth();
                // A width of 0 means the tab is not measured yet, so a third of the device width
                // is used. With a device width of 1080 that gives 360, and for a tab at x 0 with
                // an indicator 60 wide the margin becomes (360 - 60) / 2 = 150.
                if (selectedWidth == 0) {
                    selectedWidth = AppEnvironment.deviceWidth / 3;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
                // Uses the indicator's layout width, whereas selectTab uses its measured width.
                layoutParams.leftMargin = selectedX + (selectedWidth - layoutParams.width) / 2;
                indicatorView.setLayoutParams(layoutParams);

                // Setting currentTab here makes later selectTab calls compare against the tab
                // actually shown.
                currentTab = tab;
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the kept tag, dismisses a showing progress dialog so its window does
        // not outlive the activity, and clears the pending tasks.
        super.onDestroy();

        EventManager.getInstance().unregister(requestTag);
        requestTag = null;
        contentInput = null;
        qqInput = null;
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        feedbackTask.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is reported after default back handling has run.
        EventReporter.report(this, "164", "97");
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FeedBack.class.getName());
        super.onResume();
        // Each resume reports the screen-view event between the instrumentation calls.
        EventReporter.report(this, "164", "99");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Key presses are passed to the instrumentation before default handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, FeedBack.class.getName()); 
        return super.onKeyDown(keyCode, event); 
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FeedBack.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        // Start and stop are reported to the application-state monitor around the superclass
        // calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(FeedBack.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FeedBack.class.getName());
        super.onStop();
    }
}
