package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's product details (the billing service can't be had here), read from
 * the store's JSON: productId, price, original_price, introductoryPrice.
 */
public class SkuDetails {

    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    /** The price before any discount; the price itself when none is given. */
    public String getOriginalPrice() {
        return json.has("original_price") ? json.optString("original_price") : getPrice();
    }

    public String getIntroductoryPrice() {
        return json.optString("introductoryPrice");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
