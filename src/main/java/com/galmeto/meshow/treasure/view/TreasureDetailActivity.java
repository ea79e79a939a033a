/*
 * Shows one reward's detail. On create it reads rewardId from the intent and asks the presenter
 * for the reward, and each loaded result is rebuilt into list rows, a price label and a join
 * button. What a click on the join button does depends on rewardType. Type 1 claims directly after
 * a coin balance check, and type 2 goes through EasyPaisaPayDialog and a claim with pay mode 2.
 * Type 3 goes through a payments screen whose result returns under request code rewardId, and type
 * 4 through a share activity under request code 3. Success callbacks reload the details, and those
 * after a join also set RESULT_OK.
 */
package com.galmeto.meshow.treasure.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.share.FacebookShareActivity;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.struct.ShareInfo;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.reward.RewardItem;
import com.galmeto.meshow.treasure.TreasureDetailAdapter;
import com.galmeto.meshow.reward.presenter.TreasureRewardPresenter;
import com.galmeto.meshow.reward.view.TreasureRewardView;
import com.galmeto.meshow.room.struct.TreasureRewardBean;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

@TrackedPage
@NBSInstrumented
public class TreasureDetailActivity extends BaseMvpActivity<TreasureRewardView, TreasureRewardPresenter> implements TreasureRewardView, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Read once from the intent. It is also the quantity given to the wallet dialog and the
     * request code for the payments screen.
     */
    private int rewardId;

    private View rootView;
    private RecyclerView recyclerView;
    private TreasureDetailAdapter rewardAdapter;

    /**
     * Backing list handed to the adapter; bindRewardInfo clears and refills it in place.
     */
    private List<RewardItem> items;
    private View bottomView;
    private AnimProgressBar progressBar;

    private LoadingDialog loadingDialog;
    private EasyPaisaPayDialog easyPaisaDialog;
    private PaymentHelper payment;
    private TextView payTextView;
    private View payLayout;
    private TextView payValueView;
    /**
     * Kept between binds, so a reward type with no price case leaves the previous text in
     * payValueView, or null before any.
     */
    private SpannableString priceText;
    private SharePopup sharePopup;
    private PopupLayer sharePopWindow;
    private ImageView rightButton;
    private Dialog topUpDialog;
    /**
     * Last bound reward, null until the first successful load. The share button and onResume check
     * it for null; showTopUpDialog and onRewardAddressSubmitted expect a load to have happened.
     */
    private TreasureRewardBean.RewardInfoBean rewardInfo;
    private String shareTitle;
    private String shareUrl;
    /**
     * One ShareInfo reused for every type 4 join and sent to the share activity.
     */
    private ShareInfo shareData;

    private void reportPageView() {
        EventReporter.reportEvent("Luck_Paisa_Detail", "99");
    }

    private void bindRewardInfo(TreasureRewardBean.RewardInfoBean rewardInfo) {
        // Skips binding when initView has not yet created items or when no data arrived, leaving
        // the previous state on screen.
        if (rewardInfo == null || items == null) {
            return;
        }
        this.rewardInfo = rewardInfo;

        // The join bar shows only while rewardState is 0.
        bottomView.setVisibility(rewardInfo.rewardState == 0 ? View.VISIBLE : View.GONE);

        items.clear();

        // Row type 0 always comes first, and rewardState picks the second row. State 0 adds row 1.
        // State 1 adds row 3 when the current user is the winner and row 2 for another winner, but
        // only if someone joined and a named winner with a positive id exists. Any other state
        // shows the first row alone.
        items.add(new RewardItem(rewardInfo, 0));
        switch (rewardInfo.rewardState) {
            case 0:
                items.add(new RewardItem(rewardInfo, 1));
                break;
            case 1:
                if (rewardInfo.joinCount > 0 && !TextUtils.isEmpty(rewardInfo.winnerName) && rewardInfo.winnerId > 0) {
                    if (rewardInfo.winnerId == CommonSetting.getInstance().getUserId()) {
                        items.add(new RewardItem(rewardInfo, 3));
                    } else {
                        items.add(new RewardItem(rewardInfo, 2));
                    }
                }
                break;
        }

        rewardAdapter.setNewData(items);
        rewardAdapter.setOnItemChildClickListener(this);

        // The dialog is created once per activity, with user id 0 and rewardId as quantity, then
        // updated on each bind. Its confirm starts a claim with pay mode 2.
        if (easyPaisaDialog == null) {
            easyPaisaDialog = new EasyPaisaPayDialog(this, payment, 0L, rewardId);
        }
        easyPaisaDialog.setRewardId(rewardId);
        easyPaisaDialog.setRewardPrice(rewardInfo.rewardPrice);
        easyPaisaDialog.setOnConfirmListener(new EasyPaisaPayDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                requestJoin(2, 0L);
            }
        });

        // joinState 0 enables the button, with a label chosen by rewardType; states 1 and 2
        // disable it. Any other value keeps the previous label and enabled state.
        switch (rewardInfo.joinState) {
            case 0:
                switch (rewardInfo.rewardType) {
                    case 3:
                        payTextView.setText(getString(R.string.kk_Join_Free));
                        break;
                    case 4:
                        payTextView.setText(getString(R.string.kk_Share_and_Win));
                        break;
                    default:
                        payTextView.setText(getString(R.string.kk_Join_Now));
                        break;
                }
                payLayout.setEnabled(true);
                break;
            case 1:
                payTextView.setText(getString(R.string.kk_Payment_Pending));
                payLayout.setEnabled(false);
                break;
            case 2:
                payTextView.setText(getString(R.string.kk_Joined));
                payLayout.setEnabled(false);
                break;
        }

        // Only types 2 and 1 build a price label. The colour span starts at index 0 and covers the
        // raw price's digit count plus one: a price of 1500 colours 5 characters. It is measured
        // on the unformatted number, while the text holds the formatted one.
        switch (rewardInfo.rewardType) {
            case 2:
                priceText = new SpannableString(getString( R.string.kk_value_PKR, AppUtil.formatNumber(rewardInfo.rewardPrice)));
                priceText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kk_535353)),
                        0,  String.valueOf(rewardInfo.rewardPrice).length() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 1:
                priceText = new SpannableString(getString(R.string.kk_value_Coins, AppUtil.formatNumber(rewardInfo.rewardPrice)));
                priceText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kk_535353)),
                        0,  String.valueOf(rewardInfo.rewardPrice).length() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }

        payValueView.setText(priceText);


        // The listener is replaced on every bind, so the rewardInfo it captures is always the
        // latest bound reward.
        payLayout.setOnClickListener(v -> {
            switch (rewardInfo.rewardType) {
                case 2:
                    if (easyPaisaDialog != null) {
                        easyPaisaDialog.onMobileWalletPay();
                    }
                    break;
                case 1:
                    // Example: with a balance of 100 and a price of 150 it shows the top-up prompt
                    // and returns before the click is reported. With a balance of 200 it claims
                    // with pay mode 1 and an expected remaining balance of 50.
                    long balance = CommonSetting.getInstance().getMoney();
                    long price = rewardInfo.rewardPrice;
                    if (balance < price) {
                        AppUtil.showDialogWithTwoButtons(this, null,
                                getString(R.string.kk_room_guard_money_low),
                                getString(com.galmeto.bangim.R.string.kk_Top_up), new TopUpClickListener(this),
                                getString(R.string.kk_Cancel_), (dialog, which) -> dialog.dismiss(), true);
                        return;
                    }

                    requestJoin(1, balance - price);
                    break;
                case 3:
                    // The reward id doubles as the request code; onActivityResult matches it and
                    // submits the returned order number.
                    AppUtil.openPaymentsForResult(this, rewardId);
                    break;
                case 4:
                    // shareContent and shareUrl are static, so setting them affects every
                    // ShareInfo. shareInfo is the same object as shareData, so the other changes
                    // reach the intent.
                    ShareInfo shareInfo = shareData;
                    ShareInfo.shareContent = shareTitle;
                    ShareInfo.shareUrl = shareUrl;
                    shareInfo.shareType = 7;
                    shareInfo.contentType = 8;

                    shareInfo.isSharedByMe = true;
                    Intent intent = new Intent(this, FacebookShareActivity.class);
                    intent.putExtra("share", shareData);
                    // On a successful share, request code 3 makes onActivityResult query the
                    // reward status.
                    startActivityForResult(intent, 3);
                    break;
            }

            // Reported for every type, whether or not a case matched, except after the low balance
            // return above.
            EventReporter.reportEventWithParam("Luck_Paisa_Detail", "join_now_click", rewardId + "");
        });
    }

    /**
     * Shows loading before the presenter call; onRewardClaimed hides it again.
     */
    private void requestJoin(int payMode, long balance) {
        showLoading();
        mPresenter.claimReward(rewardId, payMode, balance);
    }

    /**
     * true adds the loading dialog. false skips it, leaving only the list's empty-view progress
     * while the list has no rows.
     */
    private void loadRewardDetail(boolean showProgress) {
        if (showProgress) {
            showLoading();
        }
        mPresenter.loadRewardInfo(rewardId);
    }

    private void showLoading() {
        NullSafe.runIfNull(loadingDialog, () -> loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_loading)));
        // Shows the dialog only when it is not already showing and the activity is alive, so
        // repeated calls neither stack nor touch a finished activity.
        NullSafe.ifPresent(loadingDialog, dialog -> {
            if (!dialog.isShowing() && AppUtil.isActivityAlive(this)) {
                dialog.show();
            }
        });
    }

    private void showSharePop() {
        // Both are created in initView, so this does nothing before it runs.
        if (sharePopWindow != null && sharePopup != null) {
            sharePopWindow.setContent(sharePopup);
            sharePopWindow.showAtGravity(Gravity.CENTER);
            // Set after showing; SharePopup reads the listener at click time, so it still applies.
            // A tap opens a link popup on the same layer.
            sharePopup.setShareListener(() -> {
                PopupLayer popupLayer = sharePopWindow;
                String shareLink = ServerUrl.LUCK_PAISA_URL.getUrl();
                AppUtil.identityString(shareLink);
                AppUtil.showPopupWithFields(this, popupLayer, " ", " ", shareLink, " ");
                EventReporter.reportEvent("Luck_Paisa_Detail", "share_click");
            });
        }
    }

    private void showTopUpDialog() {
        // Built once, with the price taken at the first call, and reused by later calls;
        // rewardInfo must already be loaded. Its Top-up button opens payments with rewardId as the
        // request code, the same path as type 3.
        if (topUpDialog == null) {
            topUpDialog = AppUtil.showDialogWithTwoButtons(this, null,
                    getString(R.string.kk_treasure_detail_top_up_msg, String.valueOf(rewardInfo.rewardPrice)),
                    getString(com.galmeto.bangim.R.string.kk_Top_up), (dialog, which) -> {
                        dialog.dismiss();
                        AppUtil.openPaymentsForResult(this, rewardId);
                    }, getString(R.string.kk_Cancel_), (dialog, which) -> dialog.dismiss(), false);
        }

        if (topUpDialog != null && !topUpDialog.isShowing()) {
            topUpDialog.show();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void initView() {
        initTitleBar(getString(com.galmeto.bangim.R.string.kk_Lucky_Paisa));

        shareData = new ShareInfo();
        rightButton = findViewById(R.id.right_bt);
        rightButton.setImageResource(com.galmeto.bangim.R.drawable.app_share_icon);
        items = new ArrayList<>();
        progressBar = new AnimProgressBar(this);
        progressBar.showLoading();
        rootView = findViewById(R.id.kk_treasure_detail_rootview);
        payTextView = findViewById(R.id.kk_treasure_detail_pay);
        bottomView = findViewById(R.id.kk_treasure_detail_bottom);
        recyclerView = findViewById(R.id.kk_treasure_detail_recylerview);
        payValueView = findViewById(R.id.kk_treasure_detail_pay_value);
        payLayout = findViewById(R.id.kk_treasure_detail_pay_layout);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        rewardAdapter = new TreasureDetailAdapter(items);
        rewardAdapter.setEmptyView(progressBar);
        recyclerView.setAdapter(rewardAdapter);
        payment = new PaymentHelper();
        // Set before bindRewardInfo hands this helper to EasyPaisaPayDialog.
        payment.payType = 56;
        sharePopWindow = new PopupLayer(rootView);
        sharePopup = new SharePopup(this);
        // The adapter's callback reloads without the loading dialog and hides the join bar until
        // the next bind decides its visibility again.
        rewardAdapter.setListener(v -> {
            loadRewardDetail(false);
            bottomView.setVisibility(View.GONE);
        });

        shareTitle = AppConfigManager.getInstance().getAppConfig().getShareContent();
        String configUrl = AppConfigManager.getInstance().getAppConfig().getShareUrl();
        AppUtil.identityString(configUrl);
        shareUrl = configUrl;
        // Falls back to a string resource when the config has no share text, and to a fixed server
        // URL when it has no link.
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = getString(com.galmeto.bangim.R.string.kk_share_getcontent);
        }
        if (TextUtils.isEmpty(shareUrl)) {
            String fallbackUrl = ServerUrl.ENG_GOOGLE_PLAY_SHARE_URL.getUrl();
            AppUtil.identityString(fallbackUrl);
            shareUrl = fallbackUrl;
        }

        rightButton.setOnClickListener(v -> {
            ShareInfo share = new ShareInfo();
            ShareInfo.shareContent = shareTitle;
            ShareInfo.shareUrl = shareUrl;
            // Marks the share as the user's own only while a type 4 reward is still unjoined.
            if (rewardInfo != null && rewardInfo.rewardType == 4 && rewardInfo.joinState == 0) {
                share.isSharedByMe = true;
            }
            AppUtil.showPopup(this, sharePopWindow, share);
            EventReporter.reportEvent("Luck_Paisa_Detail", "share_click");
        });
    }

    private void submitOrder(String data) {
        // Ignores an empty or missing order number.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        mPresenter.submitRewardAddress(data);
    }

    private void hideLoading() {
        NullSafe.ifPresent(loadingDialog, dialog -> {
            if (dialog.isShowing() && AppUtil.isActivityAlive(this)) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRewardStatusOk() {
        // Reloads with the loading dialog and reports RESULT_OK to the caller.
        loadRewardDetail(true);

        setResult(RESULT_OK);
    }

    @Override
    public void onRewardInfoLoaded(TreasureRewardBean.RewardInfoBean rewardInfoBean) {
        hideLoading();
        bindRewardInfo(rewardInfoBean);
    }

    @Override
    public void onRewardClaimed(int payMode, long balance) {
        hideLoading();
        // Mode 1 stores the returned balance in CommonSetting, reloads, offers sharing and sets
        // RESULT_OK. Mode 2 continues to the wallet order. Other modes only hide the loading
        // dialog.
        switch (payMode) {
            case 1:
                CommonSetting.getInstance().setMoney(balance);
                loadRewardDetail(true);
                showSharePop();
                setResult(RESULT_OK);
                break;
            case 2:
                if (easyPaisaDialog != null) {
                    easyPaisaDialog.requestWalletOrder();
                }
                break;
        }
    }

    @Override
    public void onRewardStatusError(long code) {
        AppUtil.showToastMessage(ErrorCodes.getErrorMessage(code));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results go on. The two checks below are independent, so a rewardId equal
        // to 3 matches both.
        if (resultCode != RESULT_OK) {
            return;
        }
        // rewardId is the payment request code; the returned order number goes to the presenter.
        if (requestCode == rewardId && data != null) {
            submitOrder(data.getStringExtra("adminOrderNo"));
        }
        if (requestCode == 3) {
            mPresenter.queryRewardStatus(rewardId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing hooks wrap the lifecycle calls here and in the other overrides.
        NBSTraceEngine.startTracing(TreasureDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_treasure_detail);
        // Defaults to 0 when the launching intent carries no id.
        rewardId = getIntent().getIntExtra("rewardId", 0);
        int position = getIntent().getIntExtra("position", -1);
        // Views must exist before the first load, since bindRewardInfo writes into them.
        initView();
        loadRewardDetail(false);
        reportPageView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and clears its data once the activity is destroyed.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        if (rewardAdapter != null) {
            rewardAdapter.setNewData(null);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The banner and both share buttons open the same link popup on a new layer. Avatar taps
        // open the winner's profile taken from the tapped row's reward.
        switch (view.getId()) {
            case R.id.kk_status_ing_banner:
                PopupLayer popupLayer = new PopupLayer(rootView);
                String shareLink = ServerUrl.LUCK_PAISA_URL.getUrl();
                AppUtil.identityString(shareLink);
                AppUtil.showPopupWithFields(this, popupLayer, " ", " ", shareLink, " ");
                EventReporter.reportEvent("Luck_Paisa_Detail", "share_click");
                break;
            case R.id.kk_status_won_share:
            case R.id.kk_status_win_share:
                PopupLayer popupLayerShare = new PopupLayer(rootView);
                String shareUrl = ServerUrl.LUCK_PAISA_URL.getUrl();
                AppUtil.identityString(shareUrl);
                AppUtil.showPopupWithFields(this, popupLayerShare, " ", " ", shareUrl, " ");
                EventReporter.reportEvent("Luck_Paisa_Detail", "share_click");
                break;
            case R.id.kk_status_win_avatar:
            case R.id.kk_status_won_avatar:
                AppUtil.openUserProfileSimple(this, ((RewardItem) rewardAdapter.getData().get(position)).rewardInfo.winnerId, false, false, null, false);
                break;
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TreasureDetailActivity.class.getName());
        super.onResume();
        // For a type 2 reward, each resume reloads with the loading dialog until joinState reaches
        // 2.
        if (rewardInfo != null) {
            switch (rewardInfo.rewardType) {
                case 2:
                    if (rewardInfo.joinState != 2) {
                        loadRewardDetail(true);
                    }
                    break;
            }
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRewardInfoError(long code) {
        hideLoading();
        // The progress bar is the list's empty view. On error it becomes a retry control that
        // reloads without the dialog.
        if (progressBar != null) {
            progressBar.setRetryView(ErrorCodes.getErrorMessage(code));
            progressBar.setRetryClickListener(v -> loadRewardDetail(false));
        }
    }

    @Override
    public void onRewardAddressSubmitted(ApiResult result) {
        // This one error code shows the top-up dialog instead; any other non-success result does
        // nothing here.
        if (result.getErrorCode() == 5105070501L) {
            showTopUpDialog();
            return;
        }

        if (result.isSuccess()) {
            // A type 3 success also shows a top-up toast before reloading.
            if (rewardInfo.rewardType == 3) {
                AppUtil.showToastByResId(this, com.galmeto.bangim.R.string.kk_treasure_top_up_msg);
            }
            loadRewardDetail(true);

            showSharePop();
            setResult(RESULT_OK);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,TreasureDetailActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TreasureDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TreasureDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TreasureDetailActivity.class.getName());
        super.onStop();
    }
}
