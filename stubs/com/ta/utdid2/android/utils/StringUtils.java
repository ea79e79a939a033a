// Stand-in for the string helper of the device-id SDK, which no registry here serves. Only the
// member the app calls: isEmpty.
package com.ta.utdid2.android.utils;

public class StringUtils {

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
