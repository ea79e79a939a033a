/*
 * Starts a payment through a flow object chosen by the payment's type, and closes when no flow
 * applies. onCreate reads the extras: the payment, an sku or serialized SkuDetails, the user ids
 * and the request code. It closes when the payment is missing or userId is not positive. Otherwise
 * it either creates the handler directly or, for types 94 to 96 without a config, first fetches
 * the service's channels through chooseChannel, which stores the picked channel and then creates
 * the handler. createPayHandler maps the type to a flow class, sets the flow's finish-on-exit flag
 * and task id, and starts it. Type 18 launches a purchase from SkuDetails, and the other types get
 * the integer sku. Afterwards the flow receives activity results, and its dialogs are dismissed on
 * destroy.
 */
package com.galmeto.fillmoney;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;

import com.android.billingclient.api.SkuDetails;
import com.galmeto.fillmoney.pay.BasePayFlow;
import com.galmeto.fillmoney.pay.GooglePlayPayHandler;
import com.galmeto.fillmoney.pay.Pay10Handler;
import com.galmeto.fillmoney.pay.Pay55Handler;
import com.galmeto.fillmoney.pay.Pay56Handler;
import com.galmeto.fillmoney.pay.Pay57Handler;
import com.galmeto.fillmoney.pay.PaytmOrderPayment;
import com.galmeto.fillmoney.pay.UpiPayment;
import com.galmeto.fillmoney.pay.PaytmUpiPayment;
import com.galmeto.fillmoney.pay.InputWebviewPayment;
import com.galmeto.fillmoney.pay.DefaultWebviewPayment;
import com.galmeto.fillmoney.pay.SimpleWebviewPayment;
import com.galmeto.fillmoney.pay.PayWebviewPayment;
import com.galmeto.fillmoney.pay.WebPayFlow;
import com.galmeto.fillmoney.pay.QpaayPayment;
import com.galmeto.fillmoney.pay.Pay99Handler;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.payment.UnipinPayments;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkfillmoney.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.paytm.pgsdk.PaytmLog;

import org.json.JSONException;

import app.payment.request.UnipinPaymentsQueryRequest;

/**
 * 主要功能：处理充值等支付流程
 **/
@NBSInstrumented
public class PayUtilActivity extends BaseActivity {
    private static final String TAG = PayUtilActivity.class.getSimpleName();

    /**
     * Each of these defaults to -1, and that default is passed as the fallback for the matching
     * extra. A missing userId therefore stays -1 and fails the check in onCreate.
     */
    private int rewardId = -1;
    private PaymentHelper payment;
    private int sku = -1;

    private long userId = -1;
    private long fromUserId = -1;
    private int reqCode = -1;
    private String fromUserName;

    /**
     * Set at most once, by createPayHandler. It stays null for types -2, 63, -1 and 60 and for
     * unknown types, so onDestroy checks it before use.
     */
    private BasePayFlow payHandler;
    /**
     * Parsed from the skuDetails JSON extra; only the type 18 path reads it.
     */
    private SkuDetails skuDetails;

    private void goFinish() {
        finish();
    }

    private void sendSku(int sku) {
        // Called only after createPayHandler has checked payHandler for null.
        payHandler.onPaymentSelected(sku);
    }

    private void handleSkuDetails(SkuDetails skuDetails) {
        // Only a GooglePlayPayHandler can launch a purchase. Null details or any other handler
        // closes the screen.
        if (skuDetails != null && payHandler instanceof GooglePlayPayHandler) {
            GooglePlayPayHandler googlePlayPayHandler = (GooglePlayPayHandler) payHandler;
            googlePlayPayHandler.launchPurchase(skuDetails);
        } else {
            goFinish();
        }
    }

    private void readIntentExtras() {
        rewardId = getIntent().getIntExtra("rewardId", rewardId);
        payment = (PaymentHelper) getIntent().getSerializableExtra("payment");

        sku = getIntent().getIntExtra("sku", sku);
        // The extra is a JSON string. If SkuDetails cannot parse it, the JSONException is printed
        // and skuDetails stays null, and onCreate then closes the screen for type 18.
        String skuDetails = getIntent().getStringExtra("skuDetails");
        if (!TextUtils.isEmpty(skuDetails)) {
            try {
                this.skuDetails = new SkuDetails(skuDetails);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        userId = getIntent().getLongExtra("userId", userId);
        fromUserId = getIntent().getLongExtra("fromUserId", fromUserId);
        fromUserName = getIntent().getStringExtra("fromUserName");
        reqCode = getIntent().getIntExtra("reqCode", reqCode);

        // With no sender name and no positive sender id, the user's own nickname is used as the
        // payer name.
        if (TextUtils.isEmpty(fromUserName) && fromUserId <= 0) {
            fromUserName = CommonSetting.getInstance().getNickName();
        }

        PaytmLog.debug(TAG, "getIntentExtras mRewardId : " + rewardId + " mPayment : " + payment + " mSku : " + sku + " mUserId : " + userId +
                " mFromUserid : " + fromUserId + " mFromUserName : " + fromUserName);
    }

    private void createPayHandler() {
        // payment must be non-null here, which onCreate ensures before either path reaches this
        // method.
        switch (payment.paymentType) {
            case -2:
            case 63:
                goFinish();
                break;
            case -1:
            case 60:
                // no handler for these types
                break;
            case 10:
            case 69:
                // Every flow is built with the same arguments, with 0 passed in third place.
                payHandler = new Pay10Handler(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 18:
                payHandler = new GooglePlayPayHandler(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 55:
                payHandler = new Pay55Handler(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 56:
                payHandler = new Pay56Handler(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 57:
                payHandler = new Pay57Handler(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 62:
                payHandler = new PaytmOrderPayment(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 64:
                payHandler = new UpiPayment(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 65:
                payHandler = new PaytmUpiPayment(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 80:
                payHandler = new InputWebviewPayment(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 81:
                payHandler = new DefaultWebviewPayment(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 82:
                payHandler = new SimpleWebviewPayment(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 94:
                payHandler = new PayWebviewPayment(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 95:
                payHandler = new WebPayFlow(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 96:
                payHandler = new QpaayPayment(this, payment, 0, rewardId, userId, fromUserName);
                break;
            case 99:
                payHandler = new Pay99Handler(this, payment, 0, rewardId, userId, fromUserName);
                break;
            default:
                // An unknown type shows a wait message and closes.
                AppUtil.showToastMessage(getString(R.string.task_wait));
                goFinish();
                break;
        }

        // Each created flow gets the finish-on-exit flag and reqCode as its task id before it is
        // started.
        if (payHandler != null) {
            payHandler.setFinishOnExit(true);
            payHandler.setTaskId(reqCode);
        }

        // Type 18 starts from the parsed SkuDetails, and every other created flow starts from the
        // integer sku.
        if (payment.paymentType == 18) {
            handleSkuDetails(skuDetails);
        } else if (payHandler != null) {
            sendSku(sku);
        }

    }

    /** The channels of the payment's service, to pick from as PaymentsActivity offers them; none picked closes. */
    private void chooseChannel() {
        // Queries channels for this payment type. A failed query, or an activity that is already
        // finishing, closes the screen before any chooser is shown.
        RequestDispatcher.getInstance().submit(new UnipinPaymentsQueryRequest(this, payment.paymentType, result -> {
            if (!result.isSuccess() || isFinishing()) {
                goFinish();
                return;
            }
            new PaymentConfigChooser(this, result.getData(), false, v -> {
                // The chooser reports the picked channel as the clicked view's tag; a null tag
                // means nothing was picked.
                UnipinPayments.PaymentConfigsBean channel = (UnipinPayments.PaymentConfigsBean) v.getTag();
                if (channel == null) {
                    goFinish();
                    return;
                }
                // The chained assignment stores the same channel object in all three fields of the
                // payment, so a flow reading any one of them sees the pick.
                payment.paymentConfig = payment.config = payment.paymentConfigs = channel;
                createPayHandler();
            });
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the flow, when one exists, after the framework has
        // handled it.
        NullSafe.ifPresent(payHandler, flow -> {flow.onActivityResult(requestCode, resultCode, data);});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PayUtilActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_pay_util_activity);
        ActionBar actionBar = getSupportActionBar();
        // The action bar is hidden when the theme provides one.
        if (null != actionBar) {
            actionBar.hide();
        }
        readIntentExtras();

        // Without a payment or a positive user id, there is nothing to pay for, so the screen
        // closes.
        if (null == payment || userId <= 0) {
            goFinish();
            return;
        }
        if (payment.paymentType == 18) {
            if (null == skuDetails) {
                goFinish();
            }
        } else {
            if (sku <= 0) {
                goFinish();
            }
        }
        // A service of several channels (94-96) pays through the channel the user picks, as on the
        // top-up page: its order and its pay page read the payment's config.
        if ((payment.paymentType == 94 || payment.paymentType == 95 || payment.paymentType == 96) && payment.config == null) {
            chooseChannel();
        } else {
            createPayHandler();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (payHandler != null) {
            // Dismisses the flow's dialogs as the activity is destroyed.
            payHandler.dismissAllDialogs();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, PayUtilActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PayUtilActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PayUtilActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PayUtilActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PayUtilActivity.class.getName());
        super.onStop();
    }
}
