package com.galmeto.kkcommon.sns;

import android.content.Context;
import android.content.res.Resources;

import com.galmeto.kkcommon.KKCommonApplication;

/**
 * Turns a server or connection return code into the text shown to the user. Each code's text is
 * the string resource kk_error_CODE; the connection failures that HttpTask records (90 socket, 91
 * timeout, 92 other) and the invalid login have their own names. A code without text gets the
 * unknown-error text with the code added.
 */
public final class ErrorCodes {

    private ErrorCodes() {
    }

    private static String resourceName(long code) {
        if (code == 90L) {
            return "kk_error_socket";
        } else if (code == 91L) {
            return "kk_error_timeout";
        } else if (code == 92L) {
            return "kk_error_io";
        } else if (code == 30001005L) {
            return "kk_error_http_invalid_token";
        }
        return "kk_error_" + code;
    }

    private static String readString(String name) {
        Context context = KKCommonApplication.getInstance();
        if (context == null) {
            return null;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : res.getString(id);
    }

    private static String unknownError(long code) {
        String text = readString("kk_error_unknow");
        if (text == null) {
            text = "Unknown error";
        }
        return text + " (" + code + ")";
    }

    public static String getErrorMessage(long code) {
        String text = readString(resourceName(code));
        return text != null ? text : unknownError(code);
    }

    /**
     * True when message is the unknown-error text of code, that is, the code has no text of its
     * own.
     */
    public static boolean isUnknownError(long code, String message) {
        return unknownError(code).equals(message);
    }

    public static boolean isKnownError(long code, String message) {
        return isUnknownError(code, message);
    }

    public static boolean shouldShowError(long code, String message) {
        return isUnknownError(code, message);
    }

    public static String getMessage(long code) {
        return getErrorMessage(code);
    }

    public static String getErrorMsg(long code) {
        return getErrorMessage(code);
    }

    public static String getErrorText(long code) {
        return getErrorMessage(code);
    }

    public static String getErrorDesc(long code) {
        return getErrorMessage(code);
    }

    public static String fromCode(long code) {
        return getErrorMessage(code);
    }

    /**
     * The tip of a retry view after a failed request.
     */
    public static String getRetryView(long code) {
        return getErrorMessage(code);
    }
}
