package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's purchase (the billing service can't be had here): the purchase as
 * the store's JSON.
 */
public class Purchase {

    private final String originalJson;

    public Purchase(String originalJson) {
        this.originalJson = originalJson;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
