package com.paytm.pgsdk;

import android.os.Bundle;

/**
 * Stand-in for the Paytm payment SDK's transaction callback (obfuscated member names a, b, c as
 * the app implements them; the SDK is a payment service and is not served here).
 */
public interface PaytmPaymentTransactionCallback {
    /** The user left the payment page. */
    void a();

    /** A page of the payment failed with this message. */
    void b(String message);

    /** No network. */
    void c();

    void onErrorLoadingWebPage(int errorCode, String description, String failingUrl);

    void onTransactionCancel(String message, Bundle response);

    void onTransactionResponse(Bundle response);
}
