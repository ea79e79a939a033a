/*
 * Confirmation screen for a withdrawal. It reads the password, account info, amount text and
 * diamond count from the launching Intent, shows country, email and amount, and sends a payout
 * request when confirm is tapped. The reply hides the info panel and shows a result panel. On
 * success it also sets RESULT_OK with the returned count under "diamonds_kbi". The lifecycle
 * overrides wrap their super calls with tracing instrumentation.
 */
package com.galmeto.fillmoney.payoneer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.PayoutResultInfo;
import com.galmeto.kkcommon.okhttp.bean.WithDrawAccountInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkfillmoney.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * 换钻页面
 */
@NBSInstrumented
public class PayoneerConfirmOrderActivity extends BaseActivity {

    /**
     * Filled by readIntentExtras; sent unchanged to requestPayout.
     */
    private String withdrawPassword;
    /**
     * Supplies payeeId for the payout request and the country and email for display.
     */
    private WithDrawAccountInfo accountInfo;
    /**
     * Display-only amount text; the request sends diamonds, not this value.
     */
    private String money;
    /**
     * Defaults to 0 when the Intent lacks "diamonds_kbi".
     */
    private long diamonds;

    /**
     * Panel with the order details, hidden once any result arrives.
     */
    private View infoView;
    private View countryView;
    private TextView countryText;

    private View accountView;
    private TextView emailText;

    private View moneyView;
    private TextView exchangeMoneyText;

    private Button confirmButton;

    /**
     * Result panel shared by success and failure; showSuccessResult and showFailResult differ in
     * icon, texts and whether the order-number views are visible.
     */
    private View resultView;
    private ImageView resultIcon;
    private TextView resultTitle;
    private TextView resultDesc;
    private TextView orderNumberText;
    private TextView orderNumberDescText;

    private void initViews() {
        initTitleBar(R.string.kk_Exchange);

        infoView = findViewById(R.id.confirm_order_info_v);

        countryView = findViewById(R.id.confirm_contry_v);
        countryText = (TextView) findViewById(R.id.confirm_contry_tv);

        accountView = findViewById(R.id.confirm_account_v);
        emailText = (TextView) findViewById(R.id.confirm_payoneer_account_tv);

        moneyView = findViewById(R.id.confirm_money_v);
        exchangeMoneyText = (TextView) findViewById(R.id.confirm_exchange_money_tv);

        confirmButton = (Button) findViewById(R.id.confirm_btn);
        // Each tap starts a new request and reports a click event.
        confirmButton.setOnClickListener(v -> {
            submitPayout();
            EventReporter.reportEvent("cash_confirm_page", "cash_confrm_click");
        });


        resultView = findViewById(R.id.pay_result_v);

        resultIcon = findViewById(R.id.pay_reuslt_icon_img);
        resultTitle = findViewById(R.id.pay_result_tv);
        resultDesc = findViewById(R.id.pay_result_desc_tv);
        orderNumberText = findViewById(R.id.pay_result_order_number_tv);
        orderNumberDescText = findViewById(R.id.pay_result_order_number_desc_tv);

        // Leaves the screen with whatever result was set, which is RESULT_OK only after a
        // successful payout.
        findViewById(R.id.back_to_balance_btn).setOnClickListener(v -> finish());
    }

    /**
     * With no Intent, every field keeps its default: null strings and objects, and 0 diamonds.
     */
    private void readIntentExtras() {
        if (getIntent() == null) {
            return;
        }

        withdrawPassword = getIntent().getStringExtra("with_draw_pwd");
        accountInfo = (WithDrawAccountInfo) getIntent().getSerializableExtra("with_draw_account_info");
        money = getIntent().getStringExtra("with_draw_money");
        diamonds = getIntent().getLongExtra("diamonds_kbi", 0L);
    }

    // 申请提现
    private void submitPayout() {
        // onError shows the server message as a toast and switches to the failure panel. onSuccess
        // puts response.kbi under the same "diamonds_kbi" key that was read at launch, so the
        // caller can read the updated count from the result Intent.
        KkApiClient.getInstance().requestPayout(accountInfo.payeeId, diamonds,
                withdrawPassword, new ResponseCallback<PayoutResultInfo>() {
            @Override
            public void onError(long code, String message) {
                AppUtil.showToastMessage(message);
                showFailResult();
            }

            @Override
            public void onSuccess(PayoutResultInfo response) {
                Intent intent = new Intent();
                intent.putExtra("diamonds_kbi", response.kbi);
                setResult(RESULT_OK, intent);
                showSuccessResult(response.orderNumber);
            }
        });
    }

    /**
     * Returns early when accountInfo is null, leaving the layout's default texts. Empty country or
     * email show as "", and the amount gets a dollar suffix: "25" becomes "25 $" and empty becomes
     * "0 $".
     */
    private void bindAccountInfo() {
        if (accountInfo == null) {
            return;
        }
        countryText.setText(TextUtils.isEmpty(accountInfo.country) ? "" : accountInfo.country);
        emailText.setText(TextUtils.isEmpty(accountInfo.email) ? "" : accountInfo.email);
        exchangeMoneyText.setText(TextUtils.isEmpty(money) ? "0 $" : money + " $");
    }

    // 提现失败
    private void showFailResult() {
        resultIcon.setImageResource(R.drawable.kk_payoneer_result_failed);
        resultTitle.setText(AppUtil.getResStringApp(R.string.kk_payoneer_result_failed));
        resultDesc.setText(AppUtil.getResStringApp(R.string.kk_payoneer_result_failed_desc));
        orderNumberText.setVisibility(View.GONE);
        orderNumberDescText.setVisibility(View.GONE);

        infoView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        EventReporter.reportEvent("cash_result_page",
                "show_cash_result");
    }

    // 提现成功
    private void showSuccessResult(String orderNumber) {
        resultIcon.setImageResource(R.drawable.kk_payoneer_result_success);
        resultTitle.setText(AppUtil.getResStringApp(R.string.kk_payoneer_result_success));
        resultDesc.setText(AppUtil.getResStringApp(R.string.kk_payoneer_result_success_desc));
        orderNumberText.setText(AppUtil.getFormattedString(R.string.kk_payoneer_order_number, orderNumber));
        orderNumberText.setVisibility(View.VISIBLE);
        orderNumberDescText.setVisibility(View.VISIBLE);

        infoView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        EventReporter.reportEvent("cash_result_page",
                "show_cash_result");

    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and readIntentExtras
     * must run before bindAccountInfo, which reads the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PayoneerConfirmOrderActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_payoneer_confirm_order_activity);

        readIntentExtras();
        initViews();
        bindAccountInfo();
        EventReporter.reportEvent("cash_out_page",
                "show_exchange_confirm");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * This hook and the lifecycle overrides below only add tracing calls around the super call.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, PayoneerConfirmOrderActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PayoneerConfirmOrderActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PayoneerConfirmOrderActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PayoneerConfirmOrderActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PayoneerConfirmOrderActivity.class.getName());
        super.onStop();
    }
}
