package com.galmeto.fillmoney.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.galmeto.kkcommon.okhttp.bean.SkuInfo;
import com.galmeto.kkcommon.util.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's store billing (the Play billing service is not rebuilt here). It answers
 * unpaid: the billing service is unavailable, no product is offered, nothing is owned, and no
 * purchase succeeds. Listeners hear the failures in both of their forms.
 */
public class BillingManager {

    private static final String TAG = "BillingManager";
    /** Play Billing's BILLING_UNAVAILABLE. */
    public static final int BILLING_UNAVAILABLE = 3;

    /** What the billing screens are told; each screen handles the forms it needs. */
    public interface BillingListener {
        default void onBillingClientSetupFinished() {
        }

        default void onBillingReady() {
        }

        default void onBillingClientSetupFailed() {
        }

        default void onBillingSetupFailed(int responseCode) {
        }

        default void onBillingDisconnected() {
        }

        default void onBillingServiceDisconnected() {
        }

        default void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        }

        default void onPurchasesUpdated(List<Purchase> purchases) {
        }

        default void onPurchasesUpdatedCanceled() {
        }

        default void onPurchaseCanceled() {
        }

        default void onPurchasesUpdatedError() {
        }

        default void onPurchaseError() {
        }

        default void onStartPayment(String orderId) {
        }

        default void onPurchaseSuccess() {
        }

        default void onPurchasePending() {
        }

        default void onPurchaseFailed(Purchase purchase) {
        }

        default void onPurchaseVerifyTimeout(Purchase purchase) {
        }

        default void onPurchaseVerifyFailed() {
        }

        default void onConsumeFinished(String token, BillingResult result) {
        }

        default void onConsumeSuccess(String sku) {
        }

        default void onConsumeFailed(String sku, BillingResult billingResult) {
        }

        default void onAcknowledgeFinished(BillingResult result) {
        }

        default void onAcknowledgeResult(BillingResult billingResult) {
        }

        default void onCreateOrderFailed() {
        }

        default void onQueryPurchasesFailed(int responseCode) {
        }

        default void onNoPurchases() {
        }

        default void onError(String message) {
        }
    }

    private BillingListener listener;

    /** Tries to connect; the stand-in's billing service is always unavailable. */
    public BillingManager(BillingListener listener) {
        this.listener = listener;
        Logger.logInfo(TAG, "billing service unavailable (stand-in)");
        listener.onBillingClientSetupFailed();
        listener.onBillingSetupFailed(BILLING_UNAVAILABLE);
    }

    private BillingResult unavailable() {
        return new BillingResult(BILLING_UNAVAILABLE, "billing unavailable");
    }

    /** Never connected, so the task never runs. */
    public void runWhenConnected(Runnable task) {
        Logger.logDebug(TAG, "not connected: task dropped");
    }

    /** Purchases never load, so the task never runs. */
    public void whenPurchasesLoaded(Runnable task) {
        Logger.logDebug(TAG, "no purchases: task dropped");
    }

    /** Products never load, so the task never runs. */
    public void whenSkusLoaded(Runnable task) {
        Logger.logDebug(TAG, "no products: task dropped");
    }

    public List<Purchase> getPurchases() {
        return Collections.emptyList();
    }

    public List<SkuInfo> getSkuList() {
        return Collections.emptyList();
    }

    public List<SkuInfo> getOwnedSkus() {
        return Collections.emptyList();
    }

    /** No product is offered. */
    public SkuInfo findSkuInfo(String sku) {
        return null;
    }

    public void queryProducts(String productType, List<String> skuList) {
        if (listener == null) return;
        listener.onSkuDetailsResponse(unavailable(), Collections.emptyList());
        listener.onQueryPurchasesFailed(BILLING_UNAVAILABLE);
    }

    /** No purchase can start: the listener hears the error. */
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, int payType, long roomId, long userId) {
        if (listener == null) return;
        listener.onPurchasesUpdatedError();
        listener.onPurchaseError();
        listener.onError("billing unavailable");
    }

    /** No purchase can be verified here: each one fails. */
    public void handlePurchases(List<Purchase> purchases) {
        if (listener == null) return;
        if (purchases == null || purchases.isEmpty()) {
            listener.onNoPurchases();
            return;
        }
        for (Purchase purchase : purchases) {
            listener.onPurchaseFailed(purchase);
        }
        listener.onPurchaseVerifyFailed();
    }

    public void release() {
        listener = null;
    }
}
