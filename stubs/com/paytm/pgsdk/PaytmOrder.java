package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Paytm payment SDK's order (the SDK is a payment service and is not served
 * here): the order's parameters as the app gives them.
 */
public class PaytmOrder {
    private final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    public Map<String, String> getRequestParamMap() {
        return params;
    }
}
