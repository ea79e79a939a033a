package com.galmeto.kkcommon.util;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Signature ("sv") of a request's parameters: the md5 of the parameters sorted by name and joined
 * as name=value&amp;..., so the server can tell that none was changed on the way.
 */
public class SignUtil {

    public static String getSign(JSONObject params) {
        if (params == null) {
            return AppUtil.md5("");
        }
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"sv".equals(key)) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(params.opt(key));
        }
        return AppUtil.md5(sb.toString());
    }

    public static String sign(JSONObject params) {
        return getSign(params);
    }
}
