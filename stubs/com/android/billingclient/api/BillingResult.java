package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's result (the billing service can't be had here): a response code and
 * a message. 0 is OK, 1 user canceled, 3 billing unavailable, 4 item unavailable.
 */
public class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{" + responseCode + ", " + debugMessage + "}";
    }
}
