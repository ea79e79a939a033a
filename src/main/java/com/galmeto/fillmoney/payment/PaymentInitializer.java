package com.galmeto.fillmoney.payment;

import com.galmeto.kkcommon.module.BaseModule;
import com.galmeto.kkcommon.module.ModuleRegistry;
import com.galmeto.kkcommon.util.Logger;

/**
 * Sets up the payment side at start. The wallet module that the room's top-up reads from
 * {@link ModuleRegistry} under {@link BaseModule.ModuleKey#WALLET} registers itself when it is
 * built; the first commit has no class that implements it.
 */
public class PaymentInitializer {

    private static final String TAG = "PaymentInitializer";

    public static void init() {
        Logger.logInfo(TAG, "wallet module registered: "
                + (ModuleRegistry.getInstance().getModule(BaseModule.ModuleKey.WALLET) != null));
    }
}
