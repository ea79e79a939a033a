package com.galmeto.fillmoney.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the parameters that a payment page hands back in its return address.
 */
public class PaymentParams {

    /** The query parameters of the address, decoded; empty for an empty or unreadable one. */
    public static Map<String, String> parse(String url) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) return params;
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) return params;
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
