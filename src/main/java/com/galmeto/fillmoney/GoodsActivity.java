/*
 * Shows the amount-selection screen for one payment method and hands the chosen amount to the
 * payment-flow object for that method. onCreate reads the PaymentHelper and the top-up details
 * from the launching Intent, sets the amount limits, builds one flow object per supported payment
 * type, and then builds the views and the preset amount list. A preset tapped in the list and a
 * typed amount confirmed with the charge button both go through pay, which routes on
 * payment.paymentType to the matching flow field and reports the coin count. onResume lets two
 * flow types poll their payment status, and a successful result for request code 18 is passed back
 * to the caller before the screen closes.
 */
package com.galmeto.fillmoney;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.fillmoney.adapter.PaymentAmountAdapter;
import com.galmeto.fillmoney.pay.BasePayFlow;
import com.galmeto.fillmoney.pay.DefaultWebviewPayment;
import com.galmeto.fillmoney.pay.InputWebviewPayment;
import com.galmeto.fillmoney.pay.Pay10Handler;
import com.galmeto.fillmoney.pay.Pay55Handler;
import com.galmeto.fillmoney.pay.Pay56Handler;
import com.galmeto.fillmoney.pay.Pay57Handler;
import com.galmeto.fillmoney.pay.Pay99Handler;
import com.galmeto.fillmoney.pay.PayWebviewPayment;
import com.galmeto.fillmoney.pay.PaytmOrderPayment;
import com.galmeto.fillmoney.pay.PaytmUpiPayment;
import com.galmeto.fillmoney.pay.QpaayPayment;
import com.galmeto.fillmoney.pay.SimpleWebviewPayment;
import com.galmeto.fillmoney.pay.UpiPayment;
import com.galmeto.fillmoney.pay.WebPayFlow;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkfillmoney.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@NBSInstrumented
public class GoodsActivity extends BaseActivity {
    public static final String TAG = GoodsActivity.class.getSimpleName();
    /**
     * Preset amounts shown in the list. It starts as an empty list and is replaced in
     * loadAmountOptions only when the payment type, or the config type or channel, matches a case,
     * so an unmatched type leaves the list empty.
     */
    private List<Integer> amounts = new ArrayList<Integer>();

    private PaymentAmountAdapter amountAdapter;

    /**
     * Created in onCreate and torn down in onDestroy, where every pending callback and message is
     * removed before the field is nulled.
     */
    private Handler handler;

    private ListView amountList;
    private View loadingView;
    private TextView loadingText;

    private TextView coinsText;
    private TextView adjustCoinsText;
    private TextView topUpNameText;
    /**
     * Holds the formatted top-up line so that a colour span can be applied to the user-name part
     * before it is shown.
     */
    private SpannableString topUpNameSpan;
    private View topUpNameLine;
    private EditText moneyEdit;

    /**
     * Lower bound for a typed amount. It is 1 by default and raised to 10 in onCreate for payment
     * types 55, 56, 57 and 62, and it is checked only when the charge button is pressed.
     */
    private int minAmount = 1;
    /**
     * Upper bound for a typed amount, taken from payment.maxMoney. The text watcher enforces it
     * while the user types.
     */
    private int maxAmount;

    private long roomId;
    private String topUpUserName;
    private long topUpUserId;
    private int rewardId;
    /**
     * Payment method data read from the Intent. paymentType selects the flow and the preset list,
     * and the rate fields drive the coin figures. When paymentConfig is non-null, manual entry is
     * hidden and the preset list depends on its type or channel.
     */
    private PaymentHelper payment;

    /**
     * One flow object per payment type, all built in onCreate before any click can reach pay.
     * Types 64 and 65 keep their concrete types because checkPendingPayment needs isFinished and
     * queryPaymentStatus on them.
     */
    private BasePayFlow pay56Handler;
    private BasePayFlow pay57Handler;
    private BasePayFlow pay55Handler;
    private BasePayFlow pay10Handler;
    private BasePayFlow pay99Handler;
    private BasePayFlow pay62Handler;
    private BasePayFlow pay94Handler;
    private BasePayFlow pay95Handler;
    private UpiPayment pay64Handler;
    private PaytmUpiPayment pay65Handler;
    private BasePayFlow pay80Handler;
    private BasePayFlow pay81Handler;
    private BasePayFlow pay82Handler;
    private BasePayFlow pay96Handler;

    private void initView() {
        // The title comes from the payment type, so payment must already be read from the Intent
        // before initView runs.
        initTitleBar(BasePayFlow.getPayNameRes(payment.paymentType));

        amountList = (ListView) findViewById(R.id.listview);
        loadingView = findViewById(R.id.loading_view);
        loadingText = (TextView) findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        // The list stays hidden until loadAmountOptions has attached its adapter and made it
        // visible.
        amountList.setVisibility(View.GONE);

        coinsText = (TextView) findViewById(R.id.current_coins);
        adjustCoinsText = (TextView) findViewById(R.id.current_adjust_coins);
        clearCoinsText();

        moneyEdit = (EditText) findViewById(R.id.current_money);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field leaves the adjust-coins line as it was. Only coinsText is
                // emptied.
                if (s.length() > 0) {
                    // The input becomes an int here. With maxAmount 500, typing 5 then 0 shows the
                    // coins for 50 at each step.
                    int money = Integer.parseInt(s.toString());
                    if (money <= maxAmount) {
                        updateCoinsDisplay(money);
                    } else {
                        try {
                            // drop the last typed digit so the amount stays within the limit
                            CharSequence reSuffix = s.subSequence(0, s.length() - 1);
                            moneyEdit.setText(reSuffix.toString());
                            // Puts the cursor back at the end of the shortened text.
                            moneyEdit.setSelection(reSuffix.length());

                            showEditErrorTip();
                        } catch (IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }

                } else {
                    clearCoinsText();
                }
            }
        });
        TextView editTip = (TextView) findViewById(R.id.money_edit_tip);
        editTip.setText(String.format(getString(R.string.kk_money_edit_tip), String.valueOf(minAmount), String.valueOf(maxAmount)));
        View chargeBtn = findViewById(R.id.charge_btn);
        chargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The upper limit is already kept by the text watcher, so this handler checks only
                // for an empty field and the lower limit.
                String money = moneyEdit.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    showEditErrorTip();
                } else {
                    int value = Integer.parseInt(money);
                    // An amount below minAmount is rejected, and the field and the coin text are
                    // cleared. onClickEventExit is called before the early return so that it stays
                    // paired with the enter call above.
                    if(value < minAmount){
                        showEditErrorTip();
                        moneyEdit.setText("");
                        clearCoinsText();
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    pay(value);
                    // The coin text is cleared after a successful dispatch, but the typed amount
                    // is left in the field.
                    clearCoinsText();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        topUpNameText = (TextView) findViewById(R.id.kk_top_up_name);
        topUpNameLine = findViewById(R.id.kk_top_up_name_line);
        // The top-up name line shows only when no reward id was passed, because onCreate defaults
        // rewardId to -1.
        if (rewardId <= 0) {
            topUpNameText.setVisibility(View.VISIBLE);
            topUpNameLine.setVisibility(View.VISIBLE);
            topUpNameSpan = new SpannableString(getString(R.string.kk_Activate_Account_, topUpUserName));
            int maxLength = topUpNameSpan.length();
            // setLength is where the user name starts, taking the name to be the last characters
            // of the formatted string. With 20 characters of text and the name "Bob", characters
            // 17 to 20 are coloured.
            int setLength = maxLength - (topUpUserName != null ? topUpUserName.length() : 0);
            if (!TextUtils.isEmpty(topUpUserName) && topUpNameSpan.length() > setLength) {
                topUpNameSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kk_333333)), setLength, topUpNameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                topUpNameText.setText(topUpNameSpan);
            }
            // Without a name, the text is shown with no span.
            topUpNameText.setText(topUpNameSpan);
        } else {
            topUpNameText.setVisibility(View.GONE);
            topUpNameLine.setVisibility(View.GONE);
        }

        // When a payment config is present, the typed-amount input and its tip are hidden, so the
        // preset list is the only way to pick an amount.
        if (payment.paymentConfig != null) {
            View moneyEditInput = findViewById(R.id.money_edit_layout);
            moneyEditInput.setVisibility(View.GONE);

            TextView editTipTxt = (TextView) findViewById(R.id.money_edit_tip);
            editTipTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onResume. Only payment types 64 and 65 poll their status, and only when their
     * flow reports isFinished. Other types do nothing, and a null payment returns at once.
     */
    private void checkPendingPayment() {
        if (payment == null) {
            return;
        }
        switch (payment.paymentType) {
            case 64:
                if (pay64Handler.isFinished()) {
                    pay64Handler.queryPaymentStatus();
                }
                break;
            case 65:
                if (pay65Handler.isFinished()) {
                    pay65Handler.queryPaymentStatus();
                }
                break;
        }
    }

    /**
     * Picks the preset amounts for the current payment type and binds them to the list. It needs
     * amountList, so it must run after initView. Types 10 and 69 share one set, as do 80, 81 and
     * 82, while 62, 64 and 65 use the same six values.
     */
    private void loadAmountOptions() {
        Logger.logVerbose(TAG, "get gods list suc, update UI");
        Integer[] fortumoAmounts = new Integer[]{1, 5, 10, 30, 50, 100};
        Integer[] dragonPay = new Integer[]{10, 50, 100, 300, 500, 1000};
        Integer[] paytmAmounts = new Integer[]{10, 50, 100, 1000, 5000, 10000};
        Integer[] allStarAmount = new Integer[]{10, 50, 100, 1000, 5000, 10000};
        Integer[] payUCDAmount = new Integer[]{50, 100, 300, 500, 1000, 5000, 10000};
        Integer[] thaiAmount = new Integer[]{15000, 30000, 75000, 150000, 300000, 450000, 750000, 1500000, 3000000, 4500000, 7500000};
        Integer[] iDramAmount = new Integer[]{10000, 20000, 50000, 100000, 300000, 500000};
        Integer[] mimoAmount = new Integer[]{75000, 150000, 300000, 450000, 750000, 1500000, 3000000, 4500000};
        Integer[] otcAmounts = new Integer[]{75000, 150000, 300000, 450000, 750000, 1500000, 3000000, 4500000};
        Integer[] sampleAmounts = new Integer[]{75000, 150000, 300000, 450000, 750000, 1500000, 3000000, 4500000, 7500000, 15000000, 30000000};
        Integer[] alaipayAmounts = new Integer[]{15000, 30000, 75000, 150000, 300000, 450000, 750000, 1500000, 3000000, 4500000};
        Integer[] paytmUpiAmounts = new Integer[]{75000, 150000, 300000, 450000, 750000, 1500000, 3000000, 4500000, 7500000, 15000000, 30000000};
        Integer[] payEduGames = new Integer[]{75000, 150000, 300000, 450000, 750000, 1500000, 3000000, 4500000};
        Integer[] payUnipinWallet = new Integer[]{150000, 300000, 450000, 750000, 1500000, 3000000, 4500000, 7500000};
        Integer[] payUnipinVoucher = new Integer[]{15000, 30000, 75000, 150000, 300000, 450000, 750000, 1500000, 3000000, 4500000};
        Integer[] payUnipingINTERNET_BANKING = new Integer[]{15000, 30000, 75000, 150000, 300000, 450000, 750000, 1500000, 3000000, 4500000, 7500000};
        Integer[] payUnipinBANK_TRANSFER = new Integer[]{75000, 150000, 300000, 450000, 750000, 1500000, 3000000, 4500000};
        Integer[] payUnipinMobileBILLING = new Integer[]{75000, 150000, 300000, 450000, 750000, 1500000, 3000000, 4500000, 7500000};
        Integer[] pay96Amounts = new Integer[]{50000, 100000, 200000, 500000, 1000000, 2000000, 3000000, 4000000, 5000000, 10000000};
        Integer[] pay99Amounts = new Integer[]{100000, 200000, 500000, 1000000, 2000000, 5000000, 10000000, 20000000, 50000000};
        // Arrays.asList returns a fixed-size list backed by the array, so the adapter gets a list
        // it cannot grow or shrink.
        switch (payment.paymentType) {
            case 10:
            case 69: {
                amounts = Arrays.asList(fortumoAmounts);
                break;
            }
            case 55: {
                amounts = Arrays.asList(dragonPay);
                break;
            }
            case 56: {
                amounts = Arrays.asList(paytmAmounts);
                break;
            }
            case 62: {
                amounts = Arrays.asList(allStarAmount);
                break;
            }
            case 64: {
                amounts = Arrays.asList(allStarAmount);
                break;
            }
            case 65: {
                amounts = Arrays.asList(allStarAmount);
                break;
            }
            case 80:
            case 81:
            case 82: {
                amounts = Arrays.asList(payUCDAmount);
                break;
            }
            case 94: {
                // For type 94 the set depends on the string in paymentConfig.type. A value
                // matching none of the cases keeps the earlier contents of amounts.
                switch (payment.paymentConfig.type) {
                    case "MOBILE":
                    case "WALLET":
                        amounts = Arrays.asList(thaiAmount);
                        break;
                    case "VOUCHER":
                        amounts = Arrays.asList(iDramAmount);
                        break;
                    case "INTERNET":
                        amounts = Arrays.asList(mimoAmount);
                        break;
                    case "OTC_NON_BANK":
                        amounts = Arrays.asList(otcAmounts);
                        break;
                    case "BANK_TRANSFER":
                        amounts = Arrays.asList(sampleAmounts);
                        break;
                    case "CREDIT_CARD":
                        amounts = Arrays.asList(alaipayAmounts);
                        break;
                }
                break;
            }
            case 95: {
                // For type 95 the set is chosen by the channel string in paymentConfig, and it is
                // matched exactly as written.
                switch (payment.paymentConfig.channel) {
                    case "220":
                        amounts = Arrays.asList(paytmUpiAmounts);
                        break;
                    case "221":
                        amounts = Arrays.asList(payEduGames);
                        break;
                    case "1":
                        amounts = Arrays.asList(payUnipinWallet);
                        break;
                    case "223":
                        amounts = Arrays.asList(payUnipinVoucher);
                        break;
                    case "227":
                        amounts = Arrays.asList(payUnipingINTERNET_BANKING);
                        break;
                    case "226":
                        amounts = Arrays.asList(payUnipinBANK_TRANSFER);
                        break;
                    case "228":
                        amounts = Arrays.asList(payUnipinMobileBILLING);
                        break;
                }
                break;
            }
            case 96:
                amounts = Arrays.asList(pay96Amounts);
                break;
            case 99:
                amounts = Arrays.asList(pay99Amounts);
                break;
        }
        // The adapter also receives the payment, alongside the list of amounts and the click
        // listener that routes taps to pay.
        amountAdapter = new PaymentAmountAdapter(this, this.payment);
        amountList.setVisibility(View.VISIBLE);
        amountAdapter.setAmounts(amounts);
        amountAdapter.setItemClickListener(amountClickListener);
        amountList.setAdapter(amountAdapter);
        // The list's height is fixed to the total height of its rows. With fewer rows than the
        // screen can hold, the list does not scroll on its own.
        setListHeightToContent(amountList);
    }

    private void clearCoinsText() {
        coinsText.setText("");
    }

    /**
     * Shows the coins for a typed amount. When adjustRate is non-zero, the magnitude of the
     * adjustment is taken off the base coins and shown on its own line. With value 10, coinRate
     * 100 and adjustRate -5, coin is 1000 and adjCoin is -50, so 950 coins and an adjustment of 50
     * are shown.
     */
    private void updateCoinsDisplay(int value) {
        long coin = payment.coinRate * value;
        long adjCoin = value * payment.adjustRate;
        if (payment.adjustRate != 0) {
            coinsText.setText(String.format(Locale.US, getString(R.string.kk_x_coins), AppUtil.formatCountPlain(coin - Math.abs(adjCoin))));
            adjustCoinsText.setText(String.format(Locale.US, getString(R.string.kk_payment_adjust), AppUtil.formatCountPlain(Math.abs(adjCoin))));
        } else {
            // With no adjustment rate, the coins are value times coinRate and the adjust line is
            // cleared.
            coinsText.setText(String.format(Locale.US, getString(R.string.kk_x_coins), AppUtil.formatCountPlain(value * payment.coinRate)));
            adjustCoinsText.setText("");
        }
    }

    private void showEditErrorTip() {
        // The error toast shows both limits, so it reads the same for a value that is too low and
        // for one that is too high.
        AppUtil.showToastMessage(String.format(getString(R.string.kk_money_edit_error_tip), String.valueOf(minAmount), String.valueOf(maxAmount)));
    }

    /**
     * 按内容设置listview的高度
     */
    public static void setListHeightToContent(ListView gridView) {
        if (gridView == null) {
            return;
        }
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // 获取列表项数
        int size = listAdapter.getCount();
        // 获取总高度
        int totalHeight = 0;
        for (int i = 0; i < size; i++) {
            // Each row is built with no recycled view and measured with unspecified size specs, so
            // its natural height is used.
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Adds one divider between each pair of rows. Three rows of 40 pixels with 2-pixel
        // dividers give 120 + 2 × 2 = 124. Math.max keeps the divider count at zero for an empty
        // adapter.
        params.height = totalHeight + gridView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0);
        gridView.setLayoutParams(params);
    }


    /**
     * Handles a tap on a preset amount. The amount is read from the view's tag under the key
     * R.string.paypal_buybtn_tag, and a view with no such tag is ignored.
     */
    private View.OnClickListener amountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            Integer amount = null;
            if (view.getTag(R.string.paypal_buybtn_tag) != null) {
                amount = (Integer) view.getTag(R.string.paypal_buybtn_tag);
                pay(amount);
            } else {
                // The exit call is made before returning, so each enter has a matching exit.
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            Logger.logVerbose(TAG, "begin." + amount);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * The single entry point for both preset and typed amounts. A call made before the debounce
     * interval has elapsed is dropped, and in that case nothing is dispatched or reported.
     */
    private void pay(int amount) {
        if (!AppUtil.isDebounceElapsed()) {
            return;
        }
        // Routes on the payment type to the flow built in onCreate. A type with no case here still
        // falls through to the event report below.
        switch (payment.paymentType) {
            case 55: {
                pay55Handler.onPaymentSelected(amount);
                break;
            }
            case 57: {
                pay57Handler.onPaymentSelected(amount);
                break;
            }
            case 56: {
                pay56Handler.onPaymentSelected(amount);
                break;
            }
            case 10:
            case 69: {
                pay10Handler.onPaymentSelected(amount);
                break;
            }
            case 62: {
                pay62Handler.onPaymentSelected(amount);
                break;
            }
            case 64: {
                pay64Handler.onPaymentSelected(amount);
                break;
            }
            case 65: {
                pay65Handler.onPaymentSelected(amount);
                break;
            }
            case 80: {
                pay80Handler.onPaymentSelected(amount);
                break;
            }
            case 81: {
                pay81Handler.onPaymentSelected(amount);
                break;
            }
            case 82: {
                pay82Handler.onPaymentSelected(amount);
                break;
            }
            case 94:
                pay94Handler.onPaymentSelected(amount);
                break;
            case 95:
                pay95Handler.onPaymentSelected(amount);
                break;
            case 96:
                pay96Handler.onPaymentSelected(amount);
                break;
            case 99:
                pay99Handler.onPaymentSelected(amount);
                break;
        }
        // coins for the chosen amount, reported with the event
        int coins = 0;
        // Coin count priority: rateDivisor when it is non-zero, then the config's payRate over
        // baseRate, and otherwise plain coinRate. With amount 100, coinRate 150 and rateDivisor
        // 100, coins is 150. Widening to long before multiplying keeps the product from
        // overflowing int before the division.
        if (payment.rateDivisor != 0) {
            coins = (int) ((long) amount * payment.coinRate / payment.rateDivisor);
        } else if (payment.paymentConfig != null) {
            coins = (int) ((long) amount * payment.paymentConfig.payRate / payment.paymentConfig.baseRate);
        } else {
            coins = (int) ((long) amount * payment.coinRate);
        }
        EventReporter.report("goods_detail_page", "confirm_pay", "money", "" + coins);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logVerbose(TAG, "on result");
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 18:
                    Logger.logVerbose(TAG, "result data = " + data.getStringExtra("adminOrderNo"));
                    setResult(RESULT_OK, new Intent().putExtra("adminOrderNo", data.getStringExtra("adminOrderNo")));
                    finish();
                    break;
            }
        } else {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GoodsActivity.class.getName());
        super.onCreate(savedInstanceState);
        ActivityDelegate.pageName = "goods_detail_page";
        setContentView(R.layout.activity_goods_detail);
        handler = new Handler();
        rewardId = getIntent().getIntExtra("rewardId", -1);
        roomId = getIntent().getLongExtra("PaymentMethods.roomid", 0L);
        // When no top-up user id is given, it falls back to the logged-in user's id from
        // CommonSetting.
        topUpUserId = getIntent().getLongExtra("TopUPUserId", CommonSetting.getInstance().getUserId());
        topUpUserName = getIntent().getStringExtra("TopUpUserName");
        payment = (PaymentHelper) getIntent().getSerializableExtra("payment");
        // Payment types 55, 56, 57 and 62 require at least 10 when an amount is typed.
        if(payment.paymentType == 56 || payment.paymentType == 57 || payment.paymentType == 55 || payment.paymentType == 62)
            minAmount = 10;
        maxAmount = payment.maxMoney;
        // Every flow gets the same activity, payment and top-up details. Each is built here
        // whatever the current type is, but pay uses only the one matching payment.paymentType.
        pay56Handler = new Pay56Handler(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay57Handler = new Pay57Handler(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay55Handler = new Pay55Handler(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay10Handler = new Pay10Handler(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay94Handler = new PayWebviewPayment(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay95Handler = new WebPayFlow(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay62Handler = new PaytmOrderPayment(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay64Handler = new UpiPayment(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay65Handler = new PaytmUpiPayment(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay80Handler = new InputWebviewPayment(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay81Handler = new DefaultWebviewPayment(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay82Handler = new SimpleWebviewPayment(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay96Handler = new QpaayPayment(this, payment, roomId, rewardId, topUpUserId, topUpUserName);
        pay99Handler = new Pay99Handler(this, payment, roomId, rewardId, topUpUserId, topUpUserName);

        initView();
        loadAmountOptions();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logVerbose(TAG, "Destroying helper.");
        if (handler != null) {
            // Passing null removes all pending callbacks and messages on the handler, so none run
            // after the activity is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        // The NBS begin and end calls bracket super.onResume so that the resume step is timed
        // around the pending-payment check.
        NBSAppInstrumentation.activityResumeBeginIns(GoodsActivity.class.getName());
        super.onResume();
        checkPendingPayment();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is recorded before the base class handles it, and the base result is
        // returned unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, GoodsActivity.class.getName());
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GoodsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        // Tells the NBS state monitor that this activity started, before the base onStart runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(GoodsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The matching stop notice to the monitor, sent before the base onStop.
        NBSApplicationStateMonitor.getInstance().activityStopped(GoodsActivity.class.getName());
        super.onStop();
    }
}
