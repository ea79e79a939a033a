/*
 * Shows the result of a completed charge. onCreate sets up a title bar that has only an OK button,
 * then bindData reads the amount and the recipient's name from the intent extras. It works out a
 * rebate from the stored user's constellation value and fills in the texts. The rebate row is
 * shown only when the app config enables rebate info and the computed gift is positive. The
 * recipient line is shown only when the top-up was for a name other than the user's own nickname.
 */
package com.galmeto.fillmoney;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.cfg.AppConfig;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class PaySuccessActivity extends FromWhereActivity {
    /**
     * Filled from the xiubi extra, and 0 when there are no extras or the key is missing, since
     * getLong defaults to 0.
     */
    private long amount;
    private TextView moneyNumText;
    private TextView contributionText;
    private TextView giftText;
    private TextView rightButtonText;
    private LinearLayout giftLayout;
    private View giftView;
    private ImageView bannerImage;

    private TextView titleText;
    private TextView friendText;
    /**
     * The recipient's name from the TopUpUserName extra; it is compared with the user's own
     * nickname in bindData.
     */
    private String topUpUserName;

    private void initView() {
        // The back button is hidden, so the screen is left through the OK button, the banner or
        // the system back key.
        findViewById(R.id.left_bt).setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.kk_title_text);
        titleText.setText(R.string.kk_charge_result);

        // The cast assumes the title sits in a RelativeLayout; the 10 dp margin is converted to
        // pixels first.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        lp.leftMargin = AppUtil.dpToPx(10.0F);
        titleText.setLayoutParams(lp);

        rightButtonText = (TextView) findViewById(R.id.right_bt_text);
        rightButtonText.setText(R.string.kk_ok);
        rightButtonText.setTextColor(getResources().getColor(R.color.kk_ffffff));
        // OK acts exactly like the back key.
        rightButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        friendText = (TextView) findViewById(R.id.kk_pay_success_money_friend);
        moneyNumText = (TextView) findViewById(R.id.kk_pay_success_money_num);
        contributionText = (TextView) findViewById(R.id.kk_pay_success_money_contribution);
        giftText = (TextView) findViewById(R.id.kk_pay_success_money_gift);
        giftLayout = (LinearLayout) findViewById(R.id.kk_pay_success_gift_ll);
        giftView = findViewById(R.id.kk_pay_success_gift_view);
        bannerImage = (ImageView) findViewById(R.id.kk_pay_success_banner);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Tapping the banner reports an event and then closes the screen.
                EventReporter.report(PaySuccessActivity.this, "67", "6701");
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void bindData() {
        // Stays 0 when no user info is stored. That is below every threshold, so the gift is 0.
        int constellation = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            amount = bundle.getLong("xiubi");
            bundle.getString("adminOrderNo");
            topUpUserName = bundle.getString("TopUpUserName");
        }

        UserInfo userinfo = LocalSettings.getInstance().getUserInfo();
        if (userinfo != null) {
            constellation = userinfo.getConstellation();
        }

        // rebate rate grows with the user's level
        int gift = 0;
        // The thresholds are tested from the highest down, so the first match sets the rate. For
        // example, a value of 20 with amount 1000 falls to the 19 branch and gives (int)(1000 *
        // 0.05) = 50. The cast truncates, so amount 50 at 0.01 gives 0.5, which becomes 0, and no
        // row is shown.
        if (constellation >= 28) {
            gift = (int) (amount * 0.12);
        } else if (constellation >= 25) {
            gift = (int) (amount * 0.1);
        } else if (constellation >= 22) {
            gift = (int) (amount * 0.08);
        } else if (constellation >= 19) {
            gift = (int) (amount * 0.05);
        } else if (constellation >= 16) {
            gift = (int) (amount * 0.03);
        } else if (constellation >= 11) {
            gift = (int) (amount * 0.02);
        } else if (constellation >= 6) {
            gift = (int) (amount * 0.01);
        }

        // The amount is always shown, whatever the rebate.
        moneyNumText.setText(AppUtil.formatCountPlain(amount));

        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        if (appConfig.isRebateInfo()) {
            // When rebates are enabled but the gift is 0, both views keep whatever visibility the
            // layout gives them.
            if (gift > 0) {
                findViewById(R.id.kk_pay_success_gift_view).setVisibility(View.VISIBLE);
                giftLayout.setVisibility(View.VISIBLE);
                giftText.setText(getString(R.string.kk_pay_success_gift, gift));
            }
        } else {
            findViewById(R.id.kk_pay_success_gift_view).setVisibility(View.GONE);
            giftLayout.setVisibility(View.GONE);
        }

        // The friend line appears only for a non-empty name that differs from the current
        // nickname. The name is shortened with truncateText to at most 20 before it is inserted
        // into the text.
        if(!TextUtils.isEmpty(topUpUserName)&&!topUpUserName.equals(CommonSetting.getInstance().getNickName())){
            friendText.setVisibility(View.VISIBLE);
            friendText.setText(this.getString(R.string.kk_for_x, AppUtil.truncateText(topUpUserName, 20)));
        }else{
            friendText.setVisibility(View.GONE);
        }
    }


    /**
     * Both overrides only delegate to the superclass.
     */
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PaySuccessActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_charge_success_layout);
        // initView must run first, because bindData writes to the views that it looks up.
        initView();
        bindData();
        NBSAppInstrumentation.activityCreateEndIns();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, PaySuccessActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PaySuccessActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PaySuccessActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PaySuccessActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PaySuccessActivity.class.getName());
        super.onStop();
    }

}
