package com.paytm.pgsdk;

import android.content.Context;

/**
 * Stand-in for the Paytm payment SDK's service (a payment service, not served here). It takes an
 * order but never takes a payment: every transaction ends unpaid, through onTransactionCancel.
 */
public class PaytmPGService {
    public static final String NOT_AVAILABLE = "Paytm payment is not available in this build";

    private final boolean staging;
    private PaytmOrder order;

    private PaytmPGService(boolean staging) {
        this.staging = staging;
    }

    /** The staging service. */
    public static PaytmPGService e() {
        return new PaytmPGService(true);
    }

    /** The production service. */
    public static PaytmPGService c() {
        return new PaytmPGService(false);
    }

    public boolean isStaging() {
        return staging;
    }

    public synchronized void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public synchronized PaytmOrder getOrder() {
        return order;
    }

    /** Ends the transaction unpaid. */
    public synchronized void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                                     PaytmPaymentTransactionCallback callback) {
        if (callback != null) {
            callback.onTransactionCancel(NOT_AVAILABLE, null);
        }
    }
}
