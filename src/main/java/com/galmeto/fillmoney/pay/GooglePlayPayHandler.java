package com.galmeto.fillmoney.pay;

import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.galmeto.fillmoney.billing.BillingManager;
import com.galmeto.kkcommon.payment.PaymentHelper;

/**
 * Google Play (type 18): buys the product of the SkuDetails through the app's billing; a purchase
 * that can't be made ends the flow on the failure page. A purchase made is verified by the app's
 * GooglePayHelper, not here, so the web, phone and wallet steps of the other flows do nothing.
 */
public class GooglePlayPayHandler extends BasePayFlow {

    private BillingManager billingManager;

    public GooglePlayPayHandler(Context context, PaymentHelper payConfig, long userId, int rewardId, long targetId, String userName) {
        super(context, payConfig, userId, rewardId, targetId, userName);
    }

    public void launchPurchase(SkuDetails skuDetails) {
        billingManager = new BillingManager(new BillingManager.BillingListener() {
            @Override
            public void onPurchaseError() {
                startPayFailActivity();
            }
        });
        billingManager.launchPurchaseFlow(getActivity(), skuDetails, payConfig.payType, 0, targetId);
    }

    @Override
    public void startPayWebview(String orderId, int amount, String url, int payMode) {
    }

    @Override
    public void onMobileNumberPay(String tipText) {
    }

    @Override
    public void onMobileWalletPay() {
    }
}
