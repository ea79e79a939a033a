/*
 * Shows the user's kbi and coin balances and lets them spend kbi on one of three fixed coin
 * packages, or, for whitelisted users, turn gems into cash through a Payoneer withdrawal. onCreate
 * loads the package arrays, initView builds the views and listeners, and loadWhiteList then asks
 * the server whether the gem-to-cash form should appear. A package tap checks the kbi balance,
 * asks the withdraw controller for the password and sends an ExchangeRequest, whose result is
 * written into CommonSetting before the list is rebound. Results from activities started here are
 * passed on to the withdraw controller after this screen handles them.
 */
package com.galmeto.meshow.kbi;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.fillmoney.payoneer.PayoneerWithdrawController;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.WhiteListAndExchangeParameters;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.kbi.details.ExchangeDetailsActivity;
import com.galmeto.meshow.kbi.details.ExchangeRecordActivity;
import com.galmeto.meshow.kbi.view.ExchangeToCashPopup;
import com.galmeto.meshow.kbi.view.GemsToCashInputView;
import com.galmeto.meshow.room.http.request.ExchangeRequest;
import com.galmeto.meshow.struct.CashOutBean;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.noober.background.drawable.DrawableCreator;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CashOutActivity extends FromWhereActivity {

    /**
     * Log tag for the verbose and debug lines written by this activity.
     */
    public final static String tag = CashOutActivity.class.getSimpleName();

    private TextView moneyText;
    private TextView kbiText;
    private LoadingDialog loadingDialog;
    private Drawable diamondIcon;
    private ImageView tipIcon;
    private TextView gemValueText;
    private TextView coinsValueText;
    /**
     * Parallel arrays from resources: entry i of each forms one package, and initView reads
     * indexes 0 to 2, so each must hold at least three values.
     */
    private int[] coinsOptions, gemOptions;

    private RecyclerView recyclerView;
    private CashOutAdapter adapter;
    /**
     * The three packages, built once in initView; refreshBalance hands the same list back to the
     * adapter so rows are rebound against the current kbi.
     */
    private List<CashOutBean> cashOutItems;

    private View exchangeLayout;
    private ImageView exchangeDescImage;
    private GemsToCashInputView gemsInput;
    private Button submitButton;
    /**
     * Runs the password check and the Payoneer withdrawal; it also receives every activity result
     * this screen gets.
     */
    private PayoneerWithdrawController cashOutHelper;

    private PopupLayer popupManager;
    private ExchangeToCashPopup feePopup;

    //兑换比例默认值
    private String defaultGemValue = "10";
    private String defaultCoinsValue = "4";
    // 是否为白名单
    private boolean inWhiteList;

    /**
     * Reads both balances from CommonSetting rather than from any response, so callers must store
     * new values there first. runOnUiThread runs the rebind at once on the main thread, or posts
     * it there otherwise.
     */
    private void refreshBalance() {
        moneyText.setText(AppUtil.formatCountCompact(CommonSetting.getInstance().getProfile().getKbi()));
        kbiText.setText(AppUtil.formatCountCompact(CommonSetting.getInstance().getCoinBalance()));
        runOnUiThread(() -> adapter.setNewData(cashOutItems));
    }

    /**
     * 获取是否处于白名单、兑换比例等数据
     */
    private void loadWhiteList() {
        KkApiClient.getInstance().getWhiteListAndExchangeParameters(new ResponseCallback<WhiteListAndExchangeParameters>() {
            @Override
            public void onError(long errCode, String msg) {
                // On error the gem-to-cash layout keeps whatever visibility it already has.
                inWhiteList = false;
            }

            @Override
            public void onSuccess(WhiteListAndExchangeParameters whiteListAndExchangeParameters) {
                // Only a value of exactly 1 counts as whitelisted; any other value hides the
                // gem-to-cash layout.
                inWhiteList = (whiteListAndExchangeParameters.ifWhiteList == 1);
                // 白名单用户app内兑换
                if (whiteListAndExchangeParameters.ifWhiteList == 1) {
                    exchangeLayout.setVisibility(View.VISIBLE);
                    // The input view gets the server's exchange values here; the fee text shown
                    // later by showFeePopup is read back from this view.
                    gemsInput.setExchangeParameters(whiteListAndExchangeParameters);
                } else {
                    exchangeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 费用说明弹窗
     */
    private void showFeePopup() {
        // The popup is built once, on the first tap, so the fee text it shows is the value
        // gemsInput reported at that moment.
        if (feePopup == null) {
            feePopup = new ExchangeToCashPopup(this, gemsInput == null ? "0": gemsInput.getHandleFee(), () -> {
                if (popupManager != null && popupManager.isShowing()) {
                    popupManager.dismiss();
                }
            });
        }
        // Showing is skipped while the popup is already up, so repeated taps do not add it again.
        if (popupManager == null || !popupManager.isShowing()) {
            popupManager.setPopup(feePopup);
            popupManager.show(Gravity.CENTER);
        }
    }

    /**
     * The loading dialog is dismissed on every result; a failed result does nothing more, leaving
     * balances and toasts untouched.
     */
    private void exchange(long diamonds, String password) {
        loadingDialog.show();
        RequestDispatcher.getInstance().submit(new ExchangeRequest(this, diamonds, password, result -> {
            loadingDialog.dismiss();
            if (result.isSuccess()) {
                moneyText.setText(AppUtil.formatCountCompact(result.money));
                kbiText.setText(AppUtil.formatCountCompact(result.kbi));
                // CommonSetting must be updated before refreshBalance, because refreshBalance
                // rereads these values and would otherwise put the old ones back on screen.
                CommonSetting.getInstance().setMoney(result.money);
                CommonSetting.getInstance().getProfile().setKbi(result.kbi);
                refreshBalance();
                AppUtil.showToastResId(R.string.exchange_success);
            }
        }));
    }

    private void initView() {
        initTitleBar(getString(R.string.kk_Balance));
        right(getString(R.string.kk_Record));
        // Whitelisted users go to the exchange record list, others to the exchange details; both
        // use request code 0x5, which onActivityResult only uses to clear the gem input.
        rightListener(view -> {
            if (inWhiteList) {
                startActivityForResult(new Intent(this, ExchangeRecordActivity.class), 0x5);
            } else {
                startActivityForResult(new Intent(this, ExchangeDetailsActivity.class), 0x5);
            }
        });
        diamondIcon = ResourceUtil
                .getDrawable(com.galmeto.bangim.R.drawable.kk_gem_icon_54_48);
        diamondIcon = AppUtil.selectFirstDrawable(diamondIcon, ResourceUtil.getDrawable(R.drawable.kk_me_profile_diamond));
        // setCompoundDrawables draws nothing for a drawable without bounds, so the icon is sized
        // to its minimum size here.
        diamondIcon.setBounds(0, 0, diamondIcon.getMinimumWidth(), diamondIcon.getMinimumHeight());

        moneyText = findViewById(R.id.money_tv);
        tipIcon = findViewById(R.id.kk_cash_tip_tv_icon);
        moneyText.setCompoundDrawables(diamondIcon, null, null, null);
        tipIcon.setImageDrawable(diamondIcon);
        kbiText = findViewById(R.id.kbi_tv);
        loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.waiting_progress_tip));

        gemValueText = findViewById(R.id.kk_cash_tip_gem_value);
        coinsValueText = findViewById(R.id.kk_cash_tip_coins_value);
        gemValueText.setText(defaultGemValue);
        coinsValueText.setText(defaultCoinsValue);
        AppUtil.setTextIfView(findViewById(R.id.money_unit), getString(R.string.kk_Gems_Balance), getString(R.string.kk_Diamonds_Balance));
        AppUtil.setTextIfView(findViewById(R.id.kk_cash_out_bottom_tip_tile), getString(R.string.kk_cash_out_bottom_tip_gem), getString(R.string.kk_cash_out_bottom_tip));
        AppUtil.setTextIfView(findViewById(R.id.kk_cash_out_bottom_tip0), getString(R.string.kk_cash_out_bottom_tip_detail0_gem), getString(R.string.kk_cash_out_bottom_tip_detail0));

        cashOutItems = new ArrayList<>();
        // Package i pairs coinsOptions[i] coins with gemOptions[i] diamonds; a shorter array makes
        // these reads throw ArrayIndexOutOfBoundsException.
        cashOutItems.add(new CashOutBean(coinsOptions[0], gemOptions[0]));
        cashOutItems.add(new CashOutBean(coinsOptions[1], gemOptions[1]));
        cashOutItems.add(new CashOutBean(coinsOptions[2], gemOptions[2]));

        recyclerView = findViewById(R.id.kk_cash_out_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CashOutAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener((baseAdapter, view, position) -> {
            CashOutBean data = adapter.getItem(position);
            if (data == null) return;
            long diamonds = data.diamonds;
            Logger.logVerbose(tag, "getKbi == " + CommonSetting.getInstance().getProfile().getKbi());
            // A package above the balance is ignored silently, e.g. kbi 500 and a 1000-diamond
            // package returns here; the adapter also disables such rows.
            if (CommonSetting.getInstance().getProfile().getKbi() < diamonds) return;
            // cashOutHelper is assigned further down in this method, before any tap can arrive;
            // the exchange starts only once the helper hands back a password.
            NullSafe.ifPresent(cashOutHelper, helper -> {
                helper.checkPasswordStatus(false, password -> exchange(diamonds, password));
            });
        });

        popupManager = new PopupLayer(findViewById(R.id.kk_cash_out_root));
        cashOutHelper = new PayoneerWithdrawController(this, findViewById(R.id.kk_cash_out_root));

        exchangeLayout = findViewById(R.id.exchange_to_cash_ll);
        exchangeDescImage = findViewById(R.id.exchange_to_cash_desc_img);
        exchangeDescImage.setOnClickListener(view -> {
            showFeePopup();
            EventReporter.report("cash_out_page", "cash_out_desc_click");
        });
        gemsInput = findViewById(R.id.gems_to_cash_input_v);
        submitButton = findViewById(R.id.gems_cash_out_btn);
        gemsInput.setListener(isEnable -> {
            Logger.logDebug(tag, "inputCallback isEnable = " + isEnable);
            // The button colour follows the input view's enabled flag, but the click handler does
            // not read this flag and checks validity on its own.
            submitButton.setBackground(new DrawableCreator.Builder()
                    .setCornersRadius(AppUtil.dpToPx(18))
                    .setSolidColor(AppUtil.getColor(isEnable ? R.color.kk_d9298b : com.galmeto.bangim.R.color.kk_FFD6EE))
                    .build());
        });
        // Starts in the disabled colour until the input view first reports its state.
        submitButton.setBackground(new DrawableCreator.Builder()
                .setCornersRadius(AppUtil.dpToPx(18))
                .setSolidColor(AppUtil.getColor(com.galmeto.bangim.R.color.kk_FFD6EE))
                .build());
        // An invalid amount only shows a toast; the click event is reported whether or not a
        // withdrawal starts.
        submitButton.setOnClickListener(view -> NullSafe.ifPresent(gemsInput, input -> {
            if (input.isValidAmount()) {
                cashOutHelper.startWithdraw(input.getCashResult(), input.getGemsCount());
            } else {
                AppUtil.showToastResId(R.string.kk_gems_to_cash_input_invalid);
            }
            EventReporter.report("cash_out_page", "cash_out_btn_click");
        }));
        // Runs last because it needs the adapter and balance views created above.
        refreshBalance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity clears the gem amount, whatever its request code or result.
        gemsInput.clearInput();
        // Request code 20 is excluded here; only code 21 with data updates the balance. A missing
        // extra yields -1, which the check below skips, while a valid value is stored, shown and
        // passed on to this screen's caller as RESULT_OK.
        if (resultCode == RESULT_OK && requestCode != 20) {
            if (requestCode == 21 && data != null) {
                long diamondsKbi = data.getLongExtra("diamonds_kbi", -1L);
                if (diamondsKbi >= 0) {
                    CommonSetting.getInstance().getProfile().setKbi(diamondsKbi);
                    refreshBalance();
                    setResult(RESULT_OK);
                }
            }
        }
        // The withdraw controller sees every result, including the ones handled above.
        NullSafe.ifPresent(cashOutHelper, helper -> {
            helper.onActivityResult(requestCode, resultCode, data);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CashOutActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_cash_out);
        coinsOptions = getResources().getIntArray(R.array.kk_cash_out_coins_old);
        coinsOptions = getResources().getIntArray(R.array.kk_cash_out_coins_new);
        gemOptions = getResources().getIntArray(R.array.kk_cash_out_gem);
        // The option arrays must be loaded before initView builds the packages, and loadWhiteList
        // must follow initView because its callback uses exchangeLayout and gemsInput.
        initView();
        loadWhiteList();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the popup and drops listeners so callbacks arriving after destruction do not
        // reach views of this activity.
        NullSafe.ifPresent(popupManager, popup -> {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        });
        NullSafe.ifPresent(feePopup, popup -> popup.clearDismissListener());
        if (gemsInput != null) {
            gemsInput.clearListener();
        }
        if (cashOutHelper != null) {
            cashOutHelper.reset();
        }

    }

    /**
     * The NBS calls here and in the lifecycle methods below report the key press or lifecycle
     * phase to the NBS monitoring agent around the superclass call.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, CashOutActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CashOutActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CashOutActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CashOutActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CashOutActivity.class.getName());
        super.onStop();
    }
}
