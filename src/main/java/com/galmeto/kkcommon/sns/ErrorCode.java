package com.galmeto.kkcommon.sns;

/**
 * The tip shown for a return code, as ErrorCodes words it.
 */
public final class ErrorCode {

    private ErrorCode() {
    }

    public static String getErrorTip(long code) {
        return ErrorCodes.getErrorMessage(code);
    }
}
