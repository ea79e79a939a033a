package upi.sdk.core;

import android.content.Context;

import upi.sdk.core.callback.UpiPayError;
import upi.sdk.core.callback.UpiPayListener;

/**
 * Stand-in for the UPI payment SDK's request (a payment service, not served here). It holds the
 * payee and the amount but never takes a payment: no UPI app is there to pay with, so every
 * request ends unpaid, through the listener's onError.
 */
public class UpiPayRequest {
    public static final String NOT_AVAILABLE = "No UPI app can take the payment";

    private final Builder builder;

    private UpiPayRequest(Builder builder) {
        this.builder = builder;
    }

    /** Pays with the UPI app the user picks. */
    public void pay(Context context) {
        payWithApp(context, null);
    }

    /** Pays with the named UPI app. */
    public void payWithApp(Context context, String app) {
        if (builder.listener != null) {
            builder.listener.onError(UpiPayError.NO_UPI_APP, NOT_AVAILABLE);
        }
    }

    public static class Builder {
        final String vpa;
        final String vpaName;
        final String merchantCode;
        final String transactionRefId;
        final String amount;
        final UpiPayListener listener;

        public Builder(String vpa, String vpaName, String merchantCode, String transactionRefId, String amount,
                       UpiPayListener listener) {
            this.vpa = vpa;
            this.vpaName = vpaName;
            this.merchantCode = merchantCode;
            this.transactionRefId = transactionRefId;
            this.amount = amount;
            this.listener = listener;
        }

        public UpiPayRequest build() {
            return new UpiPayRequest(this);
        }
    }
}
