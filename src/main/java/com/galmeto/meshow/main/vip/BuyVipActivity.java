/*
 * Screen for buying VIP or SVIP membership, shown as two tab pages whose type (1 or 2) picks the
 * price items and store SKUs the buy popup offers. onCreate loads server price items through
 * requestData and starts a BillingManager. Once its SKUs and owned purchases are awaited,
 * filterSkus picks the SKUs to offer and queries their store details, which arrive in
 * onSkuDetailsResponse. In BuyVipPop an itemType 0 item is bought with a server BuyVipRequest, and
 * an itemType 1 item opens VipPayOptionPop. There, pay type 2 starts a store purchase and pay type
 * 1 creates an order and opens VipPaypalWebviewActivity, whose result onActivityResult checks
 * against pendingOrderNo.
 */
package com.galmeto.meshow.main.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.reflect.TypeToken;
import com.galmeto.fillmoney.billing.BillingManager;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.BiConsumer;
import com.galmeto.kkcommon.okhttp.bean.PropInfo;
import com.galmeto.kkcommon.okhttp.bean.PropListInfos;
import com.galmeto.kkcommon.okhttp.bean.SkuInfo;
import com.galmeto.kkcommon.okhttp.bean.VipItemInfo;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.goldtask.Page;
import com.galmeto.meshow.room.http.request.BuyVipRequest;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.paytm.pgsdk.PaytmLog;

import app.payment.request.OrderSubmitRequest;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BuyVipActivity extends BaseActivity {
    private static final String TAG = BuyVipActivity.class.getSimpleName();
    /*
     * tab
     */
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private List<Page> tabPages;
    private List<String> tabTitles;
    /**
     * Tab pages for types 1 and 2 built in initTabs; handlePropList hands each the first parsed
     * price item of its list.
     */
    private VipPageView vipTab;
    private VipPageView svipTab;
    /*
     * popup
     */
    private BuyVipPop vipPopup;
    private VipPayOptionPop payPopup;
    /**
     * Holds the VipQuestionPop from showQuestionPopup; dismissPopups closes it along with the
     * other two popups.
     */
    private VipQuestionPop activePopup;
    /*
     * billing
     */
    private BillingManager billingManager;
    /*
     * data
     */
    private List<VipItemInfo> vipItems = new ArrayList<>();
    /**
     * Server price items for the two tabs, refilled by handlePropList; both lists stay non-null
     * because they are only cleared and refilled, never reassigned.
     */
    private List<VipItemInfo> svipItems = new ArrayList<>();
    /**
     * Store SKUs chosen by filterSkus for each type; getSkuDetailsForType matches their productId
     * against skuDetails.
     */
    private List<SkuInfo> vipSkus = new ArrayList<>();
    private List<SkuInfo> svipSkus = new ArrayList<>();
    private List<SkuInfo> allSkus = new ArrayList<>();
    /**
     * Store details from the last successful query, replaced wholesale in onSkuDetailsResponse.
     */
    private List<SkuDetails> skuDetails = new ArrayList<>();

    /**
     * Order id of the web order in progress; set by createOrder on success and compared with the
     * id the web page returns in onActivityResult.
     */
    private String pendingOrderNo;
    private String fromPage; // 进入来源
    /**
     * Read once in onCreate and used only to derive the beforeVipType value reported after a store
     * purchase.
     */
    private int currentVipType; // 当前VIP等级
    /**
     * Type of the visible tab, updated by selectTab; it picks the item and SKU lists for the buy
     * popup and is reported with events.
     */
    private int buyVipType = 1; // 用户选择购买的类型

    /************************ life circle ************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BuyVipActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_buy_vip_activity_layout);
        // May be null; onPurchaseSuccess reports it as an empty string in that case.
        fromPage = getIntent().getStringExtra("BuyVipFromPage");
        currentVipType = LocalSettings.getInstance().getVipType();
        // initTabs must run before initViews, because the pager adapter and the first selectTab
        // call read tabPages.
        initTabs();
        initViews();
        // billingListener is a field initializer, so it is already set when passed here; its
        // callbacks drive the SKU loading and purchase handling.
        billingManager = new BillingManager(billingListener);
        requestData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs and popups are closed and the billing connection released before the popups drop
        // their listeners.
        dismissPayLoading();
        NullSafe.ifPresent(billingManager, BillingManager::release);
        dismissPopups();
        NullSafe.ifPresent(vipPopup, BuyVipPop::releaseListener);
        NullSafe.ifPresent(payPopup, VipPayOptionPop::releaseCallback);
    }

    // 获取道具列表数据
    private void requestData() {
        PaytmLog.debug(TAG, "requestData");
        KkApiClient.getInstance().getPropList(new ResponseCallback<PropListInfos>() {

            @Override
            public void onError(long code, String error) {
                // Errors are only logged, so vipItems and svipItems keep whatever they held and
                // the buy popup may open with empty lists.
                PaytmLog.debug(TAG, "requestData onError code = " + code + " msg = " + error);
            }

            @Override
            public void onSuccess(PropListInfos propListInfos) {
                PaytmLog.debug(TAG, "requestData onResult propListInfos = " + propListInfos);
                handlePropList(propListInfos);
            }
        });

    }

    /**
     * 购买记录加载后重新整理sku列表
     */
    private void refreshSkuList() {
        // Defers filterSkus until the manager reports purchases loaded, so its owned-SKU check can
        // see them.
        billingManager.whenPurchasesLoaded(() -> filterSkus());
    }

    /**
     * 页面初始化
     */
    private void initViews() {
        initTitleBar(AppUtil.getResStringApp(R.string.kk_VIP));

        tabLayout = findViewById(R.id.buy_vip_tablayout);
        tabLayout.setNeedSwitchAnimation(true);
        tabLayout.setIndicatorWidthWrapContent(true);
        tabLayout.setTabTextColors(getResources().getColor(com.galmeto.bangim.R.color.kk_bcbcbc),
                getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
        tabLayout.setSelectedTabIndicatorHeight(0);

        viewPager = findViewById(R.id.buy_vip_viewpager);
        pagerAdapter = new TabPagerAdapter(tabPages, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page, so each index here has a tab to
        // receive the custom layout.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.kk_leader_boards_tab_item);
        }
        findViewById(R.id.vip_buy_btn).setOnClickListener(v -> showBuyDialog());
        // Applies the first tab's state by hand, setting buyVipType and showing page 0 while
        // hiding the other.
        selectTab(0, true);
    }

    /**
     * @param skuInfo 购买vip的sku
     */
    private void createOrder(SkuInfo skuInfo) {
        // Cleared first so that a failed or rejected order leaves no id for onActivityResult to
        // match.
        pendingOrderNo = null;
        // A null SKU, for example when findMatchingSku finds no match, ends with a not-supported
        // toast and no request.
        if (skuInfo == null) {
            AppUtil.showToastResId(R.string.kk_buy_vip_current_not_support_paypal);
            return;
        }
        String mac = AppUtil.getMacAddress2();
        if (mac != null) {
            // Colons are stripped before sending; a null MAC is passed on as null.
            mac = mac.replaceAll(":", "");
        }
        showProgress(AppUtil.getResStringApp(R.string.payment_getting_order));
        // Submits the SKU's id and price, device identifiers and the user id; the 10 given here is
        // passed again as payMode to the web page.
        RequestDispatcher.getInstance().submit(new OrderSubmitRequest(skuInfo.productId, null, null,
                skuInfo.productPrice, 0L, AppUtil.getLocalIpAddress(), AppUtil.getImei(), mac, 10, CommonSetting.getInstance().getUserId(),
                0L, null, result -> {
            // The pay loading dialog opened above is closed before either branch handles the
            // result.
            dismissPayLoading();
            if (result.isSuccess()) {
                // The server order id becomes the pending order that the web page's result must
                // match.
                pendingOrderNo = result.orderId;
                openPaypalWebview(pendingOrderNo,
                        skuInfo.productPrice, result.redirectUrl, 10);
            } else {
                long code = result.getCode();
                // Specific server codes each get their own message; any other failure code falls
                // back to the network-failure message.
                if (code == 5040126) {
                    AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_fill_money_chinaunicom_quota);
                } else if (code == 103) {
                    AppUtil.showToastResId(R.string.payment_get_order_failed);
                } else if (code == 5040151) {
                    AppUtil.showToast(getString(R.string.payment_get_order_failed_limit_actor));
                } else if (code == 30003025) {
                    AppUtil.showToast(getString(R.string.payment_has_subscriped));
                } else {
                    AppUtil.showToastResId(R.string.payment_get_order_failed_network);
                }
            }
        }));
    }

    /**
     * This and the lifecycle overrides below only wrap the super calls in tracing hooks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BuyVipActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BuyVipActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BuyVipActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BuyVipActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BuyVipActivity.class.getName());
        super.onStop();
    }

    /**
     * tab被用户点击或者左右滑动的回调
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // Tab clicks and swipes both land here, keeping buyVipType and page visibility in step
            // with the pager.
            selectTab(position, true);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * 监听充值结果
     */
    private BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {
        @Override
        public void onPurchaseError() {
            AppUtil.showToastResId(R.string.kk_buy_vip_failed);
        }

        @Override
        public void onBillingServiceDisconnected() {
        }

        @Override
        public void onError(String message) {
        }

        @Override
        public void onPurchaseCanceled() {
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            PaytmLog.debug(TAG, "onSkuDetailsResponse billingResult = " + billingResult + " skuDetailsList = " + skuDetailsList);
            // Response code 0 is the billing library's OK code; on any other code the previous
            // skuDetails are kept.
            if (billingResult.getResponseCode() == 0) {
                skuDetails.clear();
                skuDetails.addAll(skuDetailsList);
            }
        }

        @Override
        public void onBillingReady() {
            // If the manager's SKU list is not loaded yet the refresh waits for it, and
            // refreshSkuList then waits for purchases, so filterSkus is reached only after both
            // waits.
            if (billingManager.getSkuList() == null || billingManager.getSkuList().size() == 0) {
                billingManager.whenSkusLoaded(() -> refreshSkuList());
            } else {
                refreshSkuList();
            }
        }

        @Override
        public void onPurchaseSuccess() {
            AppUtil.showToastResId(R.string.kk_buy_vip_success);
            // Reloads the SKU choice, since owning a membership changes which productFlag
            // filterSkus keeps.
            refreshSkuList();
            BuyVipActivity.this.setResult(RESULT_OK);
            // fromPage is sent as an empty string when missing, and beforeVipType comes from
            // getBeforeVipType, for example "2" when currentVipType was 100001.
            EventReporter.report("buy_vip", "buy_vip_success",
                    "fromPage", TextUtils.isEmpty(fromPage) ? "" : fromPage,
                    "buyVipType", String.valueOf(buyVipType),
                    "beforeVipType", getBeforeVipType());
        }

        @Override
        public void onPurchaseFailed(Purchase purchase) {
            AppUtil.showToastResId(R.string.kk_buy_vip_failed);
        }

        @Override
        public void onPurchasesUpdated(final List<Purchase> purchases) {
            // Purchases are handled only once the SKU list exists, deferring through
            // whenSkusLoaded otherwise, as in onBillingReady.
            if (billingManager.getSkuList() == null || billingManager.getSkuList().size() == 0) {
                billingManager.whenSkusLoaded(() -> billingManager.handlePurchases(purchases));
            } else {
                billingManager.handlePurchases(purchases);
            }
        }

        @Override
        public void onConsumeFailed(String sku, BillingResult billingResult) {
        }

        @Override
        public void onPurchasePending() {
        }

        @Override
        public void onConsumeSuccess(String sku) {
        }

        @Override
        public void onBillingSetupFailed(int responseCode) {
        }

        @Override
        public void onNoPurchases() {

        }

        @Override
        public void onAcknowledgeResult(BillingResult billingResult) {
            // Success or failure is taken from the acknowledgement result alone, using the same OK
            // code 0.
            if (billingResult.getResponseCode() == 0) {
                AppUtil.showToastResId(R.string.kk_buy_vip_success);
            } else {
                AppUtil.showToastResId(R.string.kk_buy_vip_failed);
            }
        }
    };
    /**
     * 监听购买按钮的回调
     */
    private BuyVipPop.OnVipPurchaseListener popupListener = new BuyVipPop.OnVipPurchaseListener() {
        @Override
        public void onQuestionClick() {
            // Other popups close first so the question popup is the only one shown.
            dismissPopups();
            showQuestionPopup();
            EventReporter.report("buy_vip", "question_btn_click", "vipType", String.valueOf(buyVipType));
        }

        @Override
        public void onBuyClick(VipItemEntity item, long userId) {
            if (item == null) {
                return;
            }
            // itemType 0 buys through the server; itemType 1 moves to the pay-method popup with
            // the item's store details; any other type only triggers the report below.
            if (item.itemType == 0) {
                purchaseVip(item.vipItemInfo, userId);
            } else if (item.itemType == 1) {
                dismissPopups();
                showPayDialog(item.skuDetail);
            }
            EventReporter.report("buy_vip", "active_btn_click",
                    "vipType", String.valueOf(buyVipType),
                    "userId", String.valueOf(CommonSetting.getInstance().getUserId()));
        }
    };
    /**
     * 监听选择支付方式的回调
     */
    private BiConsumer<Integer, SkuDetails> payCallback = (payType, skuDetail) -> {
        // Pay type 2 starts a store purchase directly; pay type 1 maps the store SKU to an entry
        // in allSkus and creates a web order; other types are ignored.
        if (payType == 2) {
            launchBilling(skuDetail);
        } else if (payType == 1) {
            if (skuDetail == null) {
                return;
            }
            // If either the manager lookup or findMatchingSku finds nothing, createOrder receives
            // null and shows its toast.
            SkuInfo skuInfo = billingManager.findSkuInfo(skuDetail.getSku());
            SkuInfo matchSku = findMatchingSku(skuInfo);
            createOrder(matchSku);
        }
    };

    /**
     * 在 allSkus 中查找类型、标记和价格都相同的 sku
     *
     * @param skuInfo 要匹配的sku信息
     * @return 匹配到的sku信息，没有则为null
     */
    private SkuInfo findMatchingSku(SkuInfo skuInfo) {
        // Returns the first match in list order; entries with an empty productType never match,
        // and null input or an empty allSkus gives null.
        if (skuInfo != null && allSkus != null && allSkus.size() != 0) {
            for (SkuInfo item : allSkus) {
                if (!TextUtils.isEmpty(item.productType)
                        && item.productType.equals(skuInfo.productType)
                        && item.productFlag == skuInfo.productFlag
                        && item.productPrice == skuInfo.productPrice) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Clears the newly selected page, takes buyVipType from it, then shows that page and hides
     * every other; null pages are skipped.
     */
    private void selectTab(int position, boolean smoothScroll) {
        Page currentPage = tabPages.get(position);
        if (currentPage != null) { // 清除当前显示的内容
            currentPage.clear();
            // The cast holds because initTabs fills tabPages only with VipPageView instances.
            buyVipType = ((VipPageView) currentPage).getVipType();
        }
        for (int i = 0; i < tabPages.size(); i++) {
            Page page = tabPages.get(i);
            if (page == null) {
                continue;
            }
            if (position == i) {
                page.setVisible(true, smoothScroll);
            } else {
                page.setVisible(false, smoothScroll);
            }
        }
    }

    /**
     * Page order here fixes tab order: index 0 is the type 1 page and index 1 the type 2 page,
     * with titles in the same order.
     */
    private void initTabs() {
        tabPages = new ArrayList<>();
        vipTab = new VipPageView(this, 1);
        svipTab = new VipPageView(this, 2);
        tabPages.add(vipTab);
        tabPages.add(svipTab);
        tabTitles = new ArrayList<>();
        tabTitles.add(AppUtil.getResStringApp(R.string.kk_vip_tab));
        tabTitles.add(AppUtil.getResStringApp(R.string.kk_svip_tab));
    }

    /**
     * 发起google购买
     */
    private void launchBilling(SkuDetails skuDetail) {
        if (skuDetail == null) {
            return;
        }
        // The chosen details go out with two zero arguments and the current user id; the outcome
        // comes back through billingListener.
        billingManager.launchPurchaseFlow(this, skuDetail, 0, 0L, CommonSetting.getInstance().getUserId());
    }

    /**
     * 整理sku列表
     * 按是否已持有对应会员，挑选 productFlag 为 1 或 2 的 sku
     */
    private void filterSkus() {
        // Does nothing until the manager has a SKU list, leaving vipSkus and svipSkus from the
        // last run as they were.
        if (billingManager.getSkuList() == null) {
            return;
        }
        // 判断当前是否已经购买
        boolean hasVip = false, hasSvip = false;
        // Scans owned SKUs by productType to learn whether a VIP or SVIP membership is already
        // held.
        if (billingManager.getOwnedSkus() != null && billingManager.getOwnedSkus().size() > 0) {
            for (SkuInfo skuInfo : billingManager.getOwnedSkus()) {
                if ("com.KKTV1.VIP100001".equals(skuInfo.productType)) {
                    hasVip = true;
                } else if ("com.KKTV1.VIP100004".equals(skuInfo.productType)) {
                    hasSvip = true;
                }
            }
        }
        // Both lists are rebuilt on every run, so repeated refreshes after purchases do not pile
        // up duplicates.
        vipSkus.clear();
        svipSkus.clear();
        for (SkuInfo skuInfo : billingManager.getSkuList()) {
            // Only flags 1 and 2 are considered; SKUs with other flags or other product types are
            // dropped.
            if (skuInfo.productFlag != 1 && skuInfo.productFlag != 2) {
                continue;
            }
            if ("com.KKTV1.VIP100001".equals(skuInfo.productType)) {
                // Example: with a VIP SKU owned, VIP SKUs of flag 1 are kept and those of flag 2
                // dropped; with none owned it is the reverse. SVIP below follows the same rule.
                if (hasVip) {
                    if (skuInfo.productFlag == 1) {
                        vipSkus.add(skuInfo);
                    }
                } else {
                    if (skuInfo.productFlag == 2) {
                        vipSkus.add(skuInfo);
                    }
                }
            } else if ("com.KKTV1.VIP100004".equals(skuInfo.productType)) {
                if (hasSvip) {
                    if (skuInfo.productFlag == 1) {
                        svipSkus.add(skuInfo);
                    }
                } else {
                    if (skuInfo.productFlag == 2) {
                        svipSkus.add(skuInfo);
                    }
                }
            }
        }
        List<String> skuList = new ArrayList<>();
        for (SkuInfo skuInfo : vipSkus) {
            skuList.add(skuInfo.productId);
        }
        for (SkuInfo skuInfo : svipSkus) {
            skuList.add(skuInfo.productId);
        }
        querySkuDetails(skuList);
    }

    private void querySkuDetails(List<String> skuList) {
        PaytmLog.debug(TAG, "querySkuDetails skus = " + skuList);
        // An empty list skips the query, leaving skuDetails unchanged from any earlier response.
        if (skuList == null || skuList.size() <= 0) {
            return;
        }
        billingManager.queryProducts("subs", skuList);
    }

    /************************ help method ************************/
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Maps the stored type to a report value: 100001, the id handlePropList routes to vipItems,
     * gives "2", 100004 gives "3", anything else "1".
     */
    private String getBeforeVipType() {
        if (currentVipType == 100001) {
            return "2";
        } else if (currentVipType == 100004) {
            return "3";
        } else {
            return "1";
        }
    }

    private List<VipItemInfo> parseVipItems(String vipItemJson) {
        // Null or empty JSON gives null, which handlePropList treats as no items.
        if (TextUtils.isEmpty(vipItemJson)) {
            return null;
        }
        try {
            return GsonUtils.fromJsonWithType(vipItemJson, new TypeToken<List<VipItemInfo>>() {
            }.getType());
        } catch (Exception e) {
            // Malformed JSON is only logged; the method then returns null rather than a partial
            // list.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Routes prop 100001 to vipItems and prop 100004 to svipItems, then hands each list's first
     * entry to its tab page; other props are ignored.
     */
    private void handlePropList(PropListInfos propListInfos) {
        if (propListInfos == null || propListInfos.propList == null) {
            return;
        }
        for (PropInfo propInfo : propListInfos.propList) {
            if (propInfo.propId == 100001) {
                if (propInfo.propPriceList != null) {
                    // The list is cleared only when a price string is present; if parsing then
                    // fails it is left empty rather than keeping old items.
                    vipItems.clear();
                    List<VipItemInfo> vipList = parseVipItems(propInfo.propPriceList);
                    if (vipList != null) {
                        vipItems.addAll(vipList);
                    }
                }
            } else if (propInfo.propId == 100004) {
                if (propInfo.propPriceList != null) {
                    svipItems.clear();
                    List<VipItemInfo> vipList = parseVipItems(propInfo.propPriceList);
                    if (vipList != null) {
                        svipItems.addAll(vipList);
                    }
                }
            }
        }
        // A null first entry or a missing tab skips the update; only index 0 is pushed to the
        // page.
        if (vipItems.size() > 0) {
            NullSafe.ifPresent(vipItems.get(0), item -> NullSafe.ifPresent(vipTab, entity -> entity.setVipItem(item)));
        }
        if (svipItems.size() > 0) {
            NullSafe.ifPresent(svipItems.get(0), item -> NullSafe.ifPresent(svipTab, entity -> entity.setVipItem(item)));
        }
    }

    /************************ manager dialog ************************/
    private LoadingDialog loadingDialog;

    /**
     * Created once and reused; shown only when AppUtil.isActivityAlive reports the activity alive.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_loading));
        }
        if (AppUtil.isActivityAlive(this)) {
            loadingDialog.show();
        }
    }

    private void showPayDialog(SkuDetails skuDetail) {
        if (payPopup == null) {
            payPopup = new VipPayOptionPop(this, payCallback);
        }
        // A second tap while the popup is showing is ignored, so the selected details are not
        // swapped under an open popup.
        if (payPopup.isShowing()) {
            return;
        }
        payPopup.setSelectedSkuDetail(skuDetail);
        payPopup.show(findViewById(R.id.buy_vip_root));
        EventReporter.report("buy_vip_pay", "buy_vip_pay_show", "vipType", String.valueOf(buyVipType));
    }

    private void dismissPopups() {
        if (vipPopup != null && vipPopup.isShowing()) {
            vipPopup.dismiss();
        }
        if (payPopup != null && payPopup.isShowing()) {
            payPopup.dismiss();
        }
        if (activePopup != null && activePopup.isShowing()) {
            activePopup.dismiss();
        }
    }

    /**
     * 普通购买
     */
    private void purchaseVip(VipItemInfo vipItemInfo, long userId) {
        if (vipItemInfo == null) {
            return;
        }
        // Uses loadingDialog, separate from the payLoadingDialog used by the web-order path.
        showLoading();
        RequestDispatcher.getInstance().submit(new BuyVipRequest(this, vipItemInfo, 0L, userId, response -> {
            dismissLoading();
            if (response.isSuccess()) {
                dismissPopups();
                // A positive userId picks the friend-purchase message; popups close on success and
                // failure alike.
                AppUtil.showToastResId(userId > 0 ? R.string.kk_buy_vip_for_friend_success : R.string.kk_buy_vip_success);
            } else {
                dismissPopups();
            }
        }));
    }

    /**
     * Refreshes the shared popup with the current tab's items and matching store details on every
     * open, so a tab switch between opens is reflected.
     */
    private void showBuyDialog() {
        if (buyVipType == 1 && vipItems == null) {
            return;
        }
        if (buyVipType == 2 && svipItems == null) {
            return;
        }
        if (vipPopup == null) {
            vipPopup = new BuyVipPop(this, popupListener);

        }
        vipPopup.setData(buyVipType, buyVipType == 1 ? vipItems : svipItems, getSkuDetailsForType(buyVipType));
        vipPopup.show(findViewById(R.id.buy_vip_root));
        EventReporter.report("buy_vip", "buy_vip_show", "vipType", String.valueOf(buyVipType));

    }

    private List<SkuDetails> getSkuDetailsForType(int buyVipType) {
        // Returns null when no details have arrived, and an empty list when the type has no
        // filtered SKUs or is neither 1 nor 2.
        if (skuDetails == null || skuDetails.size() == 0) {
            return null;
        }
        List<SkuDetails> skuDetailList = new ArrayList<>();
        if (buyVipType == 1 && vipSkus.size() > 0) {
            for (SkuInfo skuInfo : vipSkus) {
                for (SkuDetails skuDetail : skuDetails) {
                    // For each SKU the first details with the same id are taken, so the result
                    // follows SKU order; e.g. vipSkus [A, B] with skuDetails [B, C] yields [B].
                    if (skuInfo.productId.equals(skuDetail.getSku())) {
                        skuDetailList.add(skuDetail);
                        break;
                    }
                }
            }
        } else if (buyVipType == 2 && svipSkus.size() > 0) {
            for (SkuInfo skuInfo : svipSkus) {
                for (SkuDetails skuDetail : skuDetails) {
                    if (skuInfo.productId.equals(skuDetail.getSku())) {
                        skuDetailList.add(skuDetail);
                        break;
                    }
                }
            }
        }
        return skuDetailList;
    }

    private void showQuestionPopup() {
        if (activePopup == null) {
            activePopup = new VipQuestionPop(this);
        }
        // An open question popup is dismissed and shown again rather than ignored.
        if (activePopup.isShowing()) {
            activePopup.dismiss();
        }
        activePopup.show(findViewById(R.id.buy_vip_root));
    }

    /**
     * 打开paypal支付页面
     */
    private void openPaypalWebview(String orderNo, int money, String url, int payMode) {
        // The order id, amount and pay mode ride along as extras; reward, coins and entry source
        // are fixed at 0.
        Intent intent = new Intent(BuyVipActivity.this, VipPaypalWebviewActivity.class);
        intent.putExtra("PayWebviewActivity.url", url);
        intent.putExtra("PayWebviewActivity.title", AppUtil.getResStringApp(R.string.kk_paypal));
        intent.putExtra("orderId", orderNo);
        intent.putExtra("money", money);
        intent.putExtra("payMode", payMode);
        intent.putExtra("rewardId", 0);
        intent.putExtra("TopUpUserName", CommonSetting.getInstance().getUserName());
        intent.putExtra("TopUpUserCoins", 0);
        intent.putExtra("enterFrom", 0);
        // Request code 30 is what onActivityResult checks to recognize this page's result.
        startActivityForResult(intent, 30);
    }

    /**
     * Only a RESULT_OK from request 30 is handled; canceled or other results leave pendingOrderNo
     * as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // if from paypal
        if (resultCode == RESULT_OK) {
            if (requestCode == 30) {
                if (data != null) {
                    String orderNo = data.getStringExtra("adminOrderNo");
                    // Success requires the returned adminOrderNo to equal the pending order id; an
                    // empty or different id shows the failure toast.
                    if (!TextUtils.isEmpty(orderNo) && orderNo.equals(pendingOrderNo)) {
                        AppUtil.showToastResId(R.string.kk_buy_vip_pay_success);
                        refreshSkuList();
                        setResult(RESULT_OK);
                    } else {
                        AppUtil.showToastResId(R.string.kk_buy_vip_failed);
                    }
                }
                // The pending id is cleared after any OK result from the web page, including one
                // with no data.
                pendingOrderNo = null;
            }
        }
    }

    protected LoadingDialog payLoadingDialog;

    protected void dismissPayLoading() {
        if (payLoadingDialog != null && payLoadingDialog.isShowing()) {
            payLoadingDialog.dismiss();
            // Nulling it lets the next showProgress build a dialog with its new message.
            payLoadingDialog = null;
        }
    }

    protected void showProgress(String message) {
        if (isFinishing()) {
            return;
        }
        // An existing dialog is dropped only if it is showing; a hidden one stays and is reused
        // with its original message.
        if (payLoadingDialog != null) {
            dismissPayLoading();
        }
        // Creates the dialog only when none remains, then shows it unless it is already visible.
        NullSafe.runIfNull(payLoadingDialog, () -> payLoadingDialog = AppUtil.createLoadingDialog(BuyVipActivity.this, message));
        NullSafe.ifPresent(payLoadingDialog, item -> {
            if (!item.isShowing()) {
                item.show();
            }
        });
    }

    /**
     * Adapter whose pages supply their own views; each view is added on instantiate and removed on
     * destroy.
     */
    static class TabPagerAdapter extends PagerAdapter {
        private List<Page> pages;
        private List<String> titles;

        public TabPagerAdapter(List<Page> pages, List<String> titles) {
            this.pages = pages;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(pages.get(position).getView());
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page's view is itself the key object, which isViewFromObject compares by
            // identity.
            View view = pages.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Pages beyond the titles list get an empty title instead of an index error.
            if (position >= titles.size()) {
                return "";
            }
            return titles.get(position);
        }
    }
}
