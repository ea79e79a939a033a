package com.galmeto.kkcommon.util;

import android.text.TextUtils;

/**
 * Play addresses: a stream address is a host base joined with a path.
 */
public class UrlUtil {

    /**
     * The path on the given base, or the path itself when it is already a full address. A live
     * (flv) play keeps the base's scheme; otherwise http is used for a base without one.
     */
    public static String resolveUrl(String base, String path, boolean live) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        if (TextUtils.isEmpty(base)) {
            return path;
        }
        String b = base.contains("://") || live ? base : "http://" + base;
        if (b.endsWith("/") && path.startsWith("/")) {
            return b + path.substring(1);
        }
        return b.endsWith("/") || path.startsWith("/") ? b + path : b + "/" + path;
    }
}
