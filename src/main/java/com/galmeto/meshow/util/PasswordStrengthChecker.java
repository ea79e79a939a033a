/*
 * Rates a password by how many character classes it uses (digit, lowercase, uppercase, other),
 * combined with its length.
 */
package com.galmeto.meshow.util;

import android.text.TextUtils;

public class PasswordStrengthChecker {

    /**
     * 获取密码强度值，-1：长度不足 0：弱 1：中 2：强
     * @param pwd 待检测密码
     * @return 强度值
     */
    public static byte getPasswordStrength(String pwd) {

        // Null or empty input returns 0, not -1.
        if (TextUtils.isEmpty(pwd)) {
            return 0;
        }

        int len = pwd.length();
        int strength = 0;

        if (containsDigit(pwd)) {
            strength++;
        }

        if (containsLowercase(pwd)) {
            strength++;
        }

        if (containsUppercase(pwd)) {
            strength++;
        }

        if (containsSpecialChar(pwd)) {
            strength++;
        }

        // Examples: "abc123" (6 chars, 2 classes) gives 1; "Abc123!x" (8 chars, 4 classes) gives
        // 2; "abcdefghijklm" (13 chars, 1 class) gives 0. Above 12 characters, two classes are
        // already enough for 2.
        if (len < 6) {
            strength = -1;
        } else if (len <= 12) {
            if (strength < 2) {
                strength = 0;
            } else if (strength == 2) {
                strength = 1;
            } else {
                strength = 2;
            }
        } else {
            if (strength < 2) {
                strength = 0;
            } else {
                strength = 2;
            }
        }

        return (byte) strength;
    }

    private static boolean containsDigit(final String string) {
        return string.matches(".*\\d+.*");
    }

    private static boolean containsLowercase(final String string) {
        return string.matches(".*[a-z]+.*");
    }

    private static boolean containsUppercase(final String string) {
        return string.matches(".*[A-Z]+.*");
    }

    private static boolean containsSpecialChar(final String string) {
        // Any character outside ASCII letters and digits counts as special, including spaces and
        // non-Latin letters.
        return string.matches(".*[^0-9a-zA-Z].*");
    }

}
