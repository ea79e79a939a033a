/*
 * Wraps a BillingManager that init creates and destroy releases, and answers its billing
 * callbacks. Most callbacks only log. Purchase updates go back to the manager's handlePurchases. A
 * successful consume submits a payment-record request, and its parsed reply may raise a value kept
 * in CommonSetting. Call init before any billing work, because the listener reaches the manager
 * through the billingManager field.
 */
package com.galmeto.fillmoney.googlepay;

import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.galmeto.fillmoney.billing.BillingManager;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.Logger;
import app.payment.parser.MoneyParser;
import app.payment.request.PaymentRecordRequest;

import java.util.List;

/**
 * 谷歌支付相关处理工具类
 */
public class GooglePayHelper {
    public static final String TAG = "h";
    /**
     * Set by init and nulled by destroy; the listener reads it whenever purchases are updated, so
     * it is only usable between those two calls.
     */
    private BillingManager billingManager;

    /**
     * One listener instance, handed to the BillingManager constructor in init; as an inner object
     * it reaches this helper's billingManager field and syncDiamonds.
     */
    private BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {
        @Override
        public void onBillingClientSetupFinished() {
            Logger.logDebug(TAG, "onBillingClientSetupFinished");
        }

        @Override
        public void onBillingClientSetupFailed() {
            Logger.logDebug(TAG, "onBillingClientSetupFailed");
        }

        @Override
        public void onBillingDisconnected() {
        }

        @Override
        public void onPurchasesUpdatedCanceled() {
            Logger.logDebug(TAG, "onPurchasesUpdatedCanceled");
        }

        @Override
        public void onPurchasesUpdatedError() {
            Logger.logDebug(TAG, "onPurchasesUpdatedError");
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            Logger.logDebug(TAG, "onSkuDetailsResponse");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            Logger.logDebug(TAG, "onPurchasesUpdated purchases = " + purchases);
            // 尚无已查询的订单时，等连接就绪后再处理
            if(billingManager.getPurchases() == null || billingManager.getPurchases().size() == 0) {
                // Both branches end in the same handlePurchases call with the same list; only the
                // timing differs, and a null list of queried purchases is treated the same as an
                // empty one.
                billingManager.runWhenConnected(() -> {
                    billingManager.handlePurchases(purchases);
                });
            }else {
                billingManager.handlePurchases(purchases);
            }

        }

        @Override
        public void onStartPayment(String orderId) {
            Logger.logDebug(TAG, "onStartPayent orderId = " + orderId);
        }

        @Override
        public void onPurchaseVerifyTimeout(Purchase purchase) {
            Logger.logDebug(TAG, "onPurchaseVerifyTimeout purchase = " + purchase);
        }

        @Override
        public void onPurchaseVerifyFailed() {
            Logger.logDebug(TAG, "onPurchaseVerifyFailed");
        }

        @Override
        public void onConsumeFinished(String token, BillingResult result) {
            Logger.logDebug(TAG, "onConsumeFinished token = " + token + " result = " + result);
            // Only a zero response code starts the server sync; any other consume result is just
            // logged.
            if (result.getResponseCode() == 0) {
                syncDiamonds(0);
            }
        }

        @Override
        public void onAcknowledgeFinished(BillingResult result) {
            Logger.logDebug(TAG, "onAcknowledgeFinished result = " + result);
        }

        @Override
        public void onCreateOrderFailed() {
            Logger.logDebug(TAG, "onCreateOrderFailed");
        }

        @Override
        public void onQueryPurchasesFailed(int responseCode) {
            Logger.logDebug(TAG, "onQueryPurchasesFailed resultCode = " + responseCode);
        }

        @Override
        public void onError(String message) {
            Logger.logDebug(TAG, "onError msg = " + message);
        }
    };


    /**
     * Submits the request through the shared RequestDispatcher and passes the value through to it
     * unchanged; the only caller here passes 0. The reply is parsed into a MoneyParser and handed
     * to updateLocalDiamonds.
     */
    private void syncDiamonds(long diamonds) {
        RequestDispatcher.getInstance().submit(new PaymentRecordRequest(diamonds, new Callback2<MoneyParser>() {
            @Override
            public void onResult2(MoneyParser parser) throws Exception {
                updateLocalDiamonds(parser);
            }
        }));

    }

    /**
     * The null check makes a second call, or a call before init, do nothing; after this, init must
     * run again before the manager is used.
     */
    public void destroy() {
        Logger.logInfo(TAG, "Destroying helper.");
        if (billingManager != null) {
            billingManager.release();
            billingManager = null;
        }
    }

    /**
     * Only ever raises the stored value. With 50 stored, a result code of 0 and money "80" store
     * 80, while money "30" leaves 50. A non-zero result code or empty money changes nothing. Text
     * such as "12a" throws NumberFormatException, which is logged as a warning, and nothing is
     * stored.
     */
    void updateLocalDiamonds(MoneyParser moneyParser) {
        if (moneyParser.getResultCode() == 0) {
            if (!TextUtils.isEmpty(moneyParser.money)) {
                try {
                    long firstCharge = Long.parseLong(moneyParser.money);
                    if (CommonSetting.getInstance().getProfileFirstLuckyValue() < firstCharge) {
                        CommonSetting.getInstance().setProfileFirstLuckyValue(firstCharge);
                    }
                } catch (NumberFormatException e) {
                    Logger.logWarning(TAG, e.getMessage());
                }
            }
        }
    }

    public void init() {
        Logger.logInfo(TAG, "init");
        // The manager receives the shared listener, so every billing event after this point flows
        // through the callbacks above.
        billingManager = new BillingManager(billingListener);
    }
}
