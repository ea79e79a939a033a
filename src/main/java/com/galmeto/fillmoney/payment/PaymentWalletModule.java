package com.galmeto.fillmoney.payment;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.galmeto.fillmoney.PayUtilActivity;
import com.galmeto.fillmoney.billing.BillingManager;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.module.WalletModule;
import com.galmeto.kkcommon.okhttp.bean.SkuInfo;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.ShareConfig;

import java.util.ArrayList;
import java.util.List;

import app.payment.request.PaymentInfoRequest;

/**
 * The wallet that a room's first top-up uses (FirstChargeManager, through ModuleRegistry): the
 * payments of the user's region, the Google Play price of the first product, and the payment
 * itself, made by PayUtilActivity with the chosen payment.
 */
public class PaymentWalletModule extends WalletModule {

    /** The Google Play product whose price queryBalance told, bought by createOrder. */
    private SkuDetails product;

    @Override
    public void clear() {
        product = null;
    }

    /** The price of the first Play product, or null while the app's billing can't be had. */
    @Override
    public void queryBalance(Consumer<ShareConfig> onBalanceShown) {
        BillingManager[] billing = new BillingManager[1];
        billing[0] = new BillingManager(new BillingManager.BillingListener() {
            @Override
            public void onBillingSetupFailed(int responseCode) {
                onBalanceShown.accept(null);
            }

            @Override
            public void onBillingReady() {
                billing[0].whenSkusLoaded(() -> {
                    List<String> skus = new ArrayList<>();
                    for (SkuInfo skuInfo : billing[0].getSkuList()) {
                        skus.add(skuInfo.productId);
                    }
                    billing[0].queryProducts("inapp", skus);
                });
            }

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    onBalanceShown.accept(null);
                    return;
                }
                product = skuDetailsList.get(0);
                ShareConfig price = new ShareConfig();
                price.price = product.getPrice();
                onBalanceShown.accept(price);
            }
        });
    }

    /** The payments of the region (city id), or null when they could not be had. */
    @Override
    public void queryPaymentItems(Context context, int type, Consumer<ArrayList<PaymentHelper>> callback) {
        RequestDispatcher.getInstance().submit(new PaymentInfoRequest(context,
                result -> callback.accept(result.isSuccess() ? result.paymentList : null), type, 0));
    }

    /** Buys the Play product whose price was shown (source: the request code the result comes back under). */
    @Override
    public void createOrder(Context context, int source, PaymentHelper paymentInfo, ShareConfig shareConfig, long alias) {
        Intent intent = payIntent(context, source, paymentInfo, alias);
        if (product != null) {
            intent.putExtra("skuDetails", product.getOriginalJson());
        }
        context.startActivity(intent);
    }

    /** Pays the amount (couponType, in the payment's money) with the chosen payment. */
    @Override
    public void useCoupon(Context context, int source, PaymentHelper paymentInfo, int couponType, long alias) {
        context.startActivity(payIntent(context, source, paymentInfo, alias).putExtra("sku", couponType));
    }

    private static Intent payIntent(Context context, int source, PaymentHelper paymentInfo, long alias) {
        return new Intent(context, PayUtilActivity.class)
                .putExtra("payment", paymentInfo)
                .putExtra("userId", alias)
                .putExtra("reqCode", source);
    }
}
