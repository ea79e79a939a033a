/*
 * Abstract wallet module registered under ModuleKey.WALLET (4); subclasses provide balance queries
 * and payment item listing, which report results through Consumer callbacks, plus order creation
 * and coupon use.
 */
package com.galmeto.kkcommon.module;

import android.content.Context;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.struct.ShareConfig;

import java.util.ArrayList;

/**
 * 钱包模块
 */
public abstract class WalletModule extends BaseModule {
    @Override
    public int getKey() {
        return ModuleKey.WALLET;
    }

    public abstract void queryBalance(Consumer<ShareConfig> onBalanceShown);

    public abstract void queryPaymentItems(Context context, int type, Consumer<ArrayList<PaymentHelper>> callback);

    public abstract void createOrder(Context context, int source, PaymentHelper paymentInfo, ShareConfig shareConfig, long alias);

    public abstract void useCoupon(Context context, int source, PaymentHelper paymentInfo, int couponType, long alias);
}
