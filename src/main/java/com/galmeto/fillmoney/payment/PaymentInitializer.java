package com.galmeto.fillmoney.payment;

import com.galmeto.kkcommon.module.BaseModule;
import com.galmeto.kkcommon.module.ModuleRegistry;
import com.galmeto.kkcommon.util.Logger;

/**
 * Sets up the payment side at start: builds the wallet module, which registers itself in
 * {@link ModuleRegistry} under {@link BaseModule.ModuleKey#WALLET}, where the room's first top-up
 * finds it.
 */
public class PaymentInitializer {

    private static final String TAG = "PaymentInitializer";

    public static void init() {
        new PaymentWalletModule();
        Logger.logInfo(TAG, "wallet module registered: "
                + (ModuleRegistry.getInstance().getModule(BaseModule.ModuleKey.WALLET) != null));
    }
}
